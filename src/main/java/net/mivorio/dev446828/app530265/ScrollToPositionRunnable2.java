/*
 * Scrolls a ScrollView to the vertical offset saved in the Audio99200 screen's trackInfoScrollY,
 * always at horizontal offset 0.
 */
package net.mivorio.dev446828.app530265;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
    final Audio99200 audio;
    final ScrollView view;

    ScrollToPositionRunnable2(Audio99200 audio, ScrollView scrollView) {
        this.audio = audio;
        this.view = scrollView;
    }

    @Override
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
