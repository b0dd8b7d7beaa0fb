/*
 * Toggles the player's blinking view each time it runs, using the player's blinkOn flag and then
 * flipping it, so successive runs alternate between shown and hidden; a null view is skipped.
 */
package net.mivorio.dev446828.app530265;

import android.view.View;

final class BlinkRunnableB implements Runnable
{
  final Audio99358 player;

  BlinkRunnableB(Audio99358 player)
  {
    this.player = player;
  }

  @Override
  public final void run()
  {
    // Hidden as INVISIBLE, so the view keeps its layout space.
    if (this.player.blinkView != null)
    {
      if (this.player.blinkOn)
        this.player.blinkView.setVisibility(View.VISIBLE);
      else
        this.player.blinkView.setVisibility(View.INVISIBLE);
      this.player.blinkOn = !this.player.blinkOn;
    }
  }
}
