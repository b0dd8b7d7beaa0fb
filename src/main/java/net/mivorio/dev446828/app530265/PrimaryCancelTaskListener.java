/*
 * When the dialog is cancelled, interrupts the running info task with cancel(true), ends the info
 * request, drops the task reference and removes dialog id 3. With no task it does nothing.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class PrimaryCancelTaskListener implements DialogInterface.OnCancelListener {
    private final Audio104591 audio;

    PrimaryCancelTaskListener(Audio104591 audio) {
        this.audio = audio;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            Audio104591.endInfoRequest(audio);
            Audio104591.clearInfoTask(audio);
            audio.removeDialog(3);
        }
    }
}
