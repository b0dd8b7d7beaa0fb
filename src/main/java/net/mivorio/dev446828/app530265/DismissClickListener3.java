/*
 * Resets Audio95533's infoDialogShown when a button of the info dialog is pressed, whichever
 * button it is.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class DismissClickListener3 implements DialogInterface.OnClickListener
{
   /**
    * Only this activity's infoDialogShown is written.
    */
   final Audio95533 activity;

   DismissClickListener3(Audio95533 activity)
   {
      this.activity = activity;
   }

   /**
    * Clears the flag when a dialog button is pressed; DismissCancelListener2 covers cancelling.
    */
   public final void onClick(DialogInterface dialog, int which)
   {
      activity.infoDialogShown = false;
   }
}
