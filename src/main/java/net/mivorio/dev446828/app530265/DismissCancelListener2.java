/*
 * Resets Audio95533's infoDialogShown when the info dialog is cancelled by the back key or by a
 * tap outside it.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class DismissCancelListener2 implements DialogInterface.OnCancelListener
{
   /**
    * Only this activity's infoDialogShown is written.
    */
   final Audio95533 activity;

   DismissCancelListener2(Audio95533 activity)
   {
      this.activity = activity;
   }

   /**
    * Clears the flag when the dialog is cancelled; DismissClickListener3 covers button clicks.
    */
   public final void onCancel(DialogInterface dialog)
   {
      activity.infoDialogShown = false;
   }
}
