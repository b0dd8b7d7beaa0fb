/*
 * Toggles the owner's blinking view each time it runs, using the owner's blinkOn flag and then
 * flipping it, so successive runs alternate between shown and hidden while the view exists.
 */
package net.mivorio.dev446828.app530265;

import android.view.View;

final class BlinkRunnable5 implements Runnable
{
  final Audio99357 owner;

  BlinkRunnable5(Audio99357 owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    // Hidden as INVISIBLE, so the view keeps its layout space.
    if (this.owner.blinkView != null)
    {
      if (this.owner.blinkOn)
        this.owner.blinkView.setVisibility(View.VISIBLE);
      else
        this.owner.blinkView.setVisibility(View.INVISIBLE);
      this.owner.blinkOn = !this.owner.blinkOn;
    }
  }
}
