package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

/**
 * Any button clears the flag; the which argument is ignored.
 */
final class DismissClickListener2
  implements DialogInterface.OnClickListener
{
  final Audio99357 player;

  DismissClickListener2(Audio99357 paramAudio99357)
  {
    this.player = paramAudio99357;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.player.infoDialogShown = false;
  }
}
