/*
 * Restores a scroll offset by moving the given view to the owner's saved infoScrollY, with the
 * horizontal offset fixed at 0.
 */
package net.mivorio.dev446828.app530265;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable
{
  final Audio99357 player;
  final ScrollView scrollView;

  ScrollToPositionRunnable4(Audio99357 player, ScrollView scrollView)
  {
    this.player = player;
    this.scrollView = scrollView;
  }

  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.player.infoScrollY);
  }
}
