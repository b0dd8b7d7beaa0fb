/*
 * Stops the running track info fetch of an Audio99186 activity when the user cancels its progress
 * dialog.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio99186 audio;

    ProgressCancelListener(Audio99186 audio) {
        this.audio = audio;
    }

    /**
     * Does nothing when no fetch is running; otherwise cancels it and drops dialog 3.
     */
    public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            // Both fields are cleared, so a later cancel, or a check of trackInfoTask, finds no
            // fetch running.
            audio.trackInfoItem = null;
            audio.trackInfoTask = null;
            audio.removeDialog(Audio99186.TRACK_INFO_PROGRESS_DIALOG);
        }
    }
}
