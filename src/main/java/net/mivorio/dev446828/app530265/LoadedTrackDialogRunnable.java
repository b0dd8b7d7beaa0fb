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
     * Fills the info fields from result and shows dialog 2, then calls access$4100 with the file
     * after showDialog.
     */
    public final void run() {
        audio.removeDialog(3);
        Audio99353.access$3200(audio, item, result);
        Audio99353.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio99353.access$4100(audio, item.getFile());
    }
}
