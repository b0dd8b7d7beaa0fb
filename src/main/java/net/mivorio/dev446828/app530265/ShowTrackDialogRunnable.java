package net.mivorio.dev446828.app530265;

final class ShowTrackDialogRunnable implements Runnable {
    final Audio99353 audio;
    final AudioItem item;

    ShowTrackDialogRunnable(Audio99353 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Opens the info dialog from the item alone. Fields other than title and image are blanked so
     * an earlier track's values never show.
     */
    public final void run() {
        audio.removeDialog(3);
        Audio99353.access$5100(audio);
        Audio99353.access$5400(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoImage = item.getImage();
        Audio99353.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
