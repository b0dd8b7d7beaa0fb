/*
 * Scrolls the given ScrollView to the screen's saved vertical offset, reading scrollPosition when
 * the runnable runs, not when it is constructed.
 */
package net.mivorio.dev446828.app530265;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
    final Audio104511 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Audio104511 activity, ScrollView scrollView) {
        super();
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, activity.scrollPosition);
    }
}
