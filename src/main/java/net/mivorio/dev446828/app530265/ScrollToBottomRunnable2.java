/*
 * Restores an Audio99186 ScrollView to the activity's saved offset when posted. It moves to that
 * offset, not to the end of the content.
 */
package net.mivorio.dev446828.app530265;

import android.widget.ScrollView;

final class ScrollToBottomRunnable2 implements Runnable {
    final Audio99186 audio;
    final ScrollView view;

    ScrollToBottomRunnable2(Audio99186 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    /**
     * Scrolls to the saved offset trackInfoScrollY; the horizontal position is always 0.
     */
    public final void run() {
        // The offset is read when this runs, not when the runnable is built.
        view.scrollTo(0, audio.trackInfoScrollY);
    }
}
