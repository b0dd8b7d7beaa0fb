package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio99200 audio;

    TaskCancelListener(Audio99200 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Runs only when a task exists. cancel(true) may interrupt the running thread, then the
        // pending track, the task and dialog 3 are cleared.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            Audio99200.clearPendingTrack(audio);
            Audio99200.clearTrackInfoTask(audio);
            audio.removeDialog(3);
        }
    }
}
