/*
 * Clears infoDialogShown when the dialog is cancelled, so the activity no longer treats the info
 * dialog as shown.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener
{
   final Audio104742 activity;

   DismissCancelListener(Audio104742 activity)
   {
      this.activity = activity;
   }

   public final void onCancel(DialogInterface dialog)
   {
      activity.infoDialogShown = false;
   }
}
