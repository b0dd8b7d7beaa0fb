/*
 * Clears Audio99385's infoDialogShown flag when any button of the info dialog is pressed.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

/**
 * Any button closes the dialog, so the shown flag is cleared whichever button was pressed.
 */
final class DialogOkListener3 implements DialogInterface.OnClickListener {

  final Audio99385 owner;

  DialogOkListener3(Audio99385 owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // DialogCancelListener2 clears the same flag on cancel.
    owner.infoDialogShown = false;
  }
}
