package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio99200 audio;

    TaskCancelListener(Audio99200 audio2) {
        audio = audio2;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Runs only when a task exists. cancel(true) may interrupt the running thread, then the
        // progress, fields and dialog 3 are cleared.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            Audio99200.hideTrackInfoProgress(audio);
            Audio99200.clearTrackInfoFields(audio);
            audio.removeDialog(3);
        }
    }
}
