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
     * Fills the info fields from result and shows dialog 2. access$4100 gets the file only after
     * showDialog.
     */
    public final void run() {
        audio.removeDialog(3);
        Audio99357.access$3200(audio, item, result);
        Audio99357.access$4600(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio99357.access$4100(audio, item.getFile());
    }
}
