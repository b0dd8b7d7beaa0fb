package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
   final Audio104742 activity;

   DismissClickListener(Audio104742 audio104742)
   {
      activity = audio104742;
   }

   /**
    * Clears the flag when a dialog button is pressed; DismissCancelListener covers cancelling.
    */
   public final void onClick(DialogInterface dialoginterface, int i)
   {
      activity.infoDialogShown = false;
   }
}
