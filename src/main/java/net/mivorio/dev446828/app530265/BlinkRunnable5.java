package net.mivorio.dev446828.app530265;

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
    // Visibility 4 is INVISIBLE, so the view keeps its layout space while hidden.
    if (this.owner.blinkView != null)
    {
      if (this.owner.blinkOn)
        this.owner.blinkView.setVisibility(0);
      else
        this.owner.blinkView.setVisibility(4);
      this.owner.blinkOn = !this.owner.blinkOn;
    }
  }
}
