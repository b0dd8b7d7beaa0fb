/*
 * Does the same steps as ShowStreamInfoRunnableAlt, but for Audio99186. It drops the progress
 * dialog, fills and shows the track info dialog from a LoadResult, then calls
 * isDifferentFromLastHtml with the item's URI and ignores its answer.
 */
package net.mivorio.dev446828.app530265;

final class ShowTrackInfoRunnable2 implements Runnable {
    final Audio99186 audio;
    final AudioItem item;
    final LoadResult result;

    ShowTrackInfoRunnable2(Audio99186 audio, AudioItem item, LoadResult result) {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }

    /**
     * Fills the info fields from the stream's status and shows dialog 2 in place of the progress
     * dialog.
     */
    public final void run() {
        audio.removeDialog(Audio99186.TRACK_INFO_PROGRESS_DIALOG);
        audio.setStreamTrackInfo(item, result);
        audio.trackInfoScrollY = 0;
        // Set before showDialog, so the flag already holds while the dialog is being built.
        audio.showingTrackInfo = true;
        audio.showDialog(Audio99186.TRACK_INFO_DIALOG);
        audio.isDifferentFromLastHtml(item.getUri());
    }
}
