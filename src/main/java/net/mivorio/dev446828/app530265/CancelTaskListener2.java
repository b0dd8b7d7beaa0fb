/*
 * When the progress dialog is cancelled, this stops any running info task, clears the pending item
 * and the task reference, and removes the progress dialog; with no task it does nothing.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class CancelTaskListener2
  implements DialogInterface.OnCancelListener
{
  final Audio99357 player;

  CancelTaskListener2(Audio99357 player)
  {
    this.player = player;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.player.infoTask != null)
    {
      this.player.infoTask.cancel(true);
      this.player.clearPendingInfoItem();
      this.player.clearInfoTask();
      this.player.removeDialog(Audio99357.TRACK_INFO_PROGRESS_DIALOG);
    }
  }
}
