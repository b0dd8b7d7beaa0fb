package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class DismissClickListener3 implements DialogInterface.OnClickListener
{
   final Audio95533 activity;

   DismissClickListener3(Audio95533 audio95533)
   {
      activity = audio95533;
   }

   /**
    * Clears the flag when a dialog button is pressed; DismissCancelListener2 covers cancelling.
    */
   public final void onClick(DialogInterface dialoginterface, int i)
   {
      activity.infoDialogShown = false;
   }
}
