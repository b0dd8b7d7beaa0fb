/*
 * Cancelling its dialog interrupts a running trackInfoTask, forgets the pending track item and the
 * task, and removes dialog 3. When no task is running, nothing changes.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class CancelTaskCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio99353 audio;

    CancelTaskCancelListener2(Audio99353 audio) {
        this.audio = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.pendingTrackItem = null;
            audio.trackInfoTask = null;
            audio.removeDialog(3);
        }
    }
}
