/*
 * Any button click on the dialog clears the owner's infoDialogShown flag, whichever button the
 * which argument names.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class DismissClickListener2
  implements DialogInterface.OnClickListener
{
  final Audio99357 player;

  DismissClickListener2(Audio99357 player)
  {
    this.player = player;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.player.infoDialogShown = false;
  }
}
