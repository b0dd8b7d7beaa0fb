/*
 * Clears infoDialogShown when any dialog button is clicked, so the activity no longer treats the
 * info dialog as shown.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
   final Audio104742 activity;

   DismissClickListener(Audio104742 activity)
   {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which)
   {
      activity.infoDialogShown = false;
   }
}
