package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class TaskCancelDialogListener implements DialogInterface.OnCancelListener {
    final Audio104511 activity;

    TaskCancelDialogListener(Audio104511 audio104511) {
        super();
        activity = audio104511;
    }

    public final void onCancel(DialogInterface dialog) {
        // Cancelling interrupts the running cache refresh. With no task, nothing happens and
        // dialog 3 stays.
        if (activity.cacheRefreshTask != null) {
            activity.cacheRefreshTask.cancel(true);
            Audio104511.access$5400(activity);
            Audio104511.access$5100(activity);
            activity.removeDialog(3);
        }
    }

}
