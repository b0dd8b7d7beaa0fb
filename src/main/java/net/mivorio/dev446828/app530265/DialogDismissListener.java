/*
 * Clears the screen's dialogShowing flag when the dialog is cancelled, such as by the back key, so
 * the flag follows the dialog.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnCancelListener {
    final Audio104511 activity;

    DialogDismissListener(Audio104511 activity) {
        super();
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.dialogShowing = false;
    }

}
