/*
 * Blinks the view of an Audio104591 screen: blinkVisible names the visibility applied on this run
 * and is then inverted, so true shows the view and the next run hides it.
 */
package net.mivorio.dev446828.app530265;

import android.view.View;

/**
 * Simple runnable that toggles the visibility of the blinking view
 */
final class BlinkRunnable2 implements Runnable {
    final Audio104591 activity;

    BlinkRunnable2(Audio104591 activity) {
        super();
        this.activity = activity;
    }

    public final void run() {
        if (activity.blinkView != null) {
            if (activity.blinkVisible) {
                activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                activity.blinkView.setVisibility(View.INVISIBLE);
            }

            activity.blinkVisible = !activity.blinkVisible;
        }
    }

}
