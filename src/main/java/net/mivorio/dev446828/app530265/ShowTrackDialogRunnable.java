package net.mivorio.dev446828.app530265;

final class ShowTrackDialogRunnable implements Runnable {
    final Audio99353 audio;
    final AudioItem item;

    ShowTrackDialogRunnable(Audio99353 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Opens the info dialog from the item alone. Fields other than title and description are blanked so
     * an earlier track's values never show.
     */
    public final void run() {
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        audio.pendingTrackItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
