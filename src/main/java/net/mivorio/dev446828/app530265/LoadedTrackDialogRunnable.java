package net.mivorio.dev446828.app530265;

final class LoadedTrackDialogRunnable implements Runnable {
    final Audio99353 audio;
    final AudioItem item;
    final LoadResult result;

    LoadedTrackDialogRunnable(Audio99353 audio, AudioItem item, LoadResult result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    /**
     * Fills the info fields from result and shows dialog 2, then calls isDifferentFromLastBad with
     * the URI after showDialog.
     */
    public final void run() {
        audio.removeDialog(3);
        audio.applyTrackInfo(item, result);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.isDifferentFromLastBad(item.getUri());
    }
}
