/*
 * Clears the owner's infoDialogShown flag when the dialog is cancelled, so the track-info dialog
 * counts as closed.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class CancelFlagListener
  implements DialogInterface.OnCancelListener
{
  final Audio99357 player;

  CancelFlagListener(Audio99357 player)
  {
    this.player = player;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.player.infoDialogShown = false;
  }
}
