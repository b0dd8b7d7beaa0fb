/*
 * Scrolls the given view to the stored trackInfoScrollY, with x fixed at 0. PlaybackInfoRunnable
 * resets that offset to 0 for a new dialog.
 */
package net.mivorio.dev446828.app530265;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
    final Audio99351 audio;
    final ScrollView view;

    ScrollToPositionRunnable3(Audio99351 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
