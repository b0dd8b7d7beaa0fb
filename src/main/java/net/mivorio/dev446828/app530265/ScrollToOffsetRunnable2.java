/*
 * Scrolls an Audio99385 ScrollView to the owner's scrollPosition when posted, keeping the
 * horizontal offset at 0. ScrollView clamps an offset beyond its content to the largest reachable
 * one.
 */
package net.mivorio.dev446828.app530265;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable2 implements Runnable {
  final Audio99385 owner;
  final ScrollView scrollView;

  ScrollToOffsetRunnable2(Audio99385 owner, ScrollView scrollView) {
    this.owner = owner;
    this.scrollView = scrollView;
  }

  @Override
  public final void run() {
    // The offset is read when this runs, not when it is built, so the latest stored position
    // applies.
    scrollView.scrollTo(0, owner.scrollPosition);
  }
}
