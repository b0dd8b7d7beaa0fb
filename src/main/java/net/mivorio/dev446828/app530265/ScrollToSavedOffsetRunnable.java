/*
 * Restores an Audio99353 ScrollView to the activity's saved trackInfoScrollY when posted, with the
 * horizontal offset kept at 0.
 */
package net.mivorio.dev446828.app530265;

import android.widget.ScrollView;

/**
 * Holds the activity rather than the offset, so the offset is looked up only when the posted
 * runnable runs.
 */
final class ScrollToSavedOffsetRunnable implements Runnable {
    final Audio99353 audio;
    final ScrollView view;

    ScrollToSavedOffsetRunnable(Audio99353 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    /**
     * Scrolls to the saved offset trackInfoScrollY; the horizontal position is always 0.
     */
    public final void run() {
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
