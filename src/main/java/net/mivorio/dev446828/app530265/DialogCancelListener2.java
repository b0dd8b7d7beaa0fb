/*
 * Keeps Audio99385's infoDialogShown flag accurate when the info dialog is closed by cancelling
 * rather than by a button.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

/**
 * Clears the dialog flag when the
 * dialog is cancelled.
 */
final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
  /**
   * Only the owner's infoDialogShown flag is touched.
   */
  final Audio99385 owner;

  DialogCancelListener2(Audio99385 owner) {
    this.owner = owner;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // Cancel covers the back key and taps outside the dialog. Button clicks clear the flag in
    // their own listener.
    owner.infoDialogShown = false;
  }
}
