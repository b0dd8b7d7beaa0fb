package net.mivorio.dev446828.app530265;

final class LoadedTrackDialogRunnable2 implements Runnable {
    final Audio99357 audio;
    final AudioItem item;
    final LoadResult result;

    LoadedTrackDialogRunnable2(Audio99357 audio, AudioItem item, LoadResult result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    /**
     * Fills the info fields from result and shows dialog 2. isDifferentFromLastError gets the URI only after
     * showDialog.
     */
    public final void run() {
        audio.removeDialog(Audio99357.TRACK_INFO_PROGRESS_DIALOG);
        audio.applyTrackInfo(item, result);
        audio.infoScrollY = 0;
        audio.infoDialogShown = true;
        audio.showDialog(Audio99357.TRACK_INFO_DIALOG);
        audio.isDifferentFromLastError(item.getUri());
    }
}
