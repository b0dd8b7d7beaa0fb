/*
 * When the progress dialog is cancelled while an info task exists, the task is cancelled and
 * cleared, the info item is dropped and the dialog is removed; otherwise nothing happens.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class CancelTaskDialogListener2 implements DialogInterface.OnCancelListener {

  final Audio99362 owner;

  CancelTaskDialogListener2(Audio99362 owner) {
    this.owner = owner;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (owner.infoTask != null) {
      owner.infoTask.cancel(true);
      owner.clearInfoTask();
      owner.clearInfoItem();
      owner.removeDialog(Audio99362.TRACK_INFO_PROGRESS_DIALOG);
    }
  }
}
