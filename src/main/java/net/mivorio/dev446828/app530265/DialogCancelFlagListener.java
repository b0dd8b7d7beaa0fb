/*
 * Clears the owner's infoDialogShown flag whenever the dialog it listens to is cancelled rather
 * than confirmed.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class  DialogCancelFlagListener implements DialogInterface.OnCancelListener {

  final Audio99358 owner;

  DialogCancelFlagListener(Audio99358 owner) {
    this.owner = owner;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    owner.infoDialogShown = false;
  }
}
