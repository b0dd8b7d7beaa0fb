/*
 * Clears the screen's dialogShowing flag for a click on any dialog button, because which is not
 * checked.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
    final Audio104511 activity;

    DialogOkListener(Audio104511 activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.dialogShowing = false;
    }
}
