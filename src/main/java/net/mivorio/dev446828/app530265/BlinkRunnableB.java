package net.mivorio.dev446828.app530265;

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
    // Visibility 4 is INVISIBLE, so the view keeps its layout space while hidden.
    if (this.player.blinkView != null)
    {
      if (this.player.blinkOn)
        this.player.blinkView.setVisibility(0);
      else
        this.player.blinkView.setVisibility(4);
      this.player.blinkOn = !this.player.blinkOn;
    }
  }
}
