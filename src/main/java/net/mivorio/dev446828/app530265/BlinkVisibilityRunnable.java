/*
 * Shows or hides the owner's blink view according to its blinkVisible flag, then flips the flag,
 * so repeated runs alternate the view.
 */
package net.mivorio.dev446828.app530265;

import android.view.View;

/**
 * A Runnable that toggles the visibility of the blinking view.
 */
final class BlinkVisibilityRunnable implements Runnable {

  final Audio99362 owner;

  BlinkVisibilityRunnable(Audio99362 owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    // With no view, the flag is left as it is.
    if (owner.blinkView != null) {
      if (owner.blinkVisible) {
        owner.blinkView.setVisibility(View.VISIBLE);
      }
      else {
        owner.blinkView.setVisibility(View.INVISIBLE);
      }
      owner.blinkVisible = !owner.blinkVisible;
    }
  }
}
