/*
 * When its dialog is cancelled, interrupts a running track-info load, drops the pending item and
 * the task, and removes dialog 3. With no load running, it does nothing.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class CancelTaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio99351 audio;

    CancelTaskCancelListener(Audio99351 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoLoadTask != null) {
            audio.trackInfoLoadTask.cancel(true);
            audio.pendingTrackInfoItem = null;
            audio.trackInfoLoadTask = null;
            audio.removeDialog(3);
        }
    }
}
