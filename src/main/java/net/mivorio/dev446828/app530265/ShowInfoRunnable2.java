package net.mivorio.dev446828.app530265;

final class ShowInfoRunnable2 implements Runnable {
    final Audio99200 audio;
    final AudioItem item;

    ShowInfoRunnable2(Audio99200 audio, AudioItem audioItem) {
        this.audio = audio;
        item = audioItem;
    }

    /**
     * Shows dialog 2 with only the item's title and description. All other fields are blanked so values
     * from an earlier track do not show.
     */
    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio99200.clearTrackInfoTask(audio);
        Audio99200.clearPendingTrack(audio);
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio99200.resetScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
