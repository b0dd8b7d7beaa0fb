package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class TaskCancelDialogListener implements DialogInterface.OnCancelListener {
    final Audio104511 activity;

    TaskCancelDialogListener(Audio104511 activity) {
        super();
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        // Cancelling interrupts the running track info lookup. With no task, nothing happens and
        // dialog 3 stays.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.pendingTrackItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(3);
        }
    }

}
