/*
 * Scrolls the view to infoScrollY, which is read when the runnable runs and not when it is built.
 */
package net.mivorio.dev446828.app530265;

import android.widget.ScrollView;

final class PrimaryScrollRunnable implements Runnable {
    private final Audio104591 audio;
    private final ScrollView view;

    PrimaryScrollRunnable(Audio104591 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, audio.infoScrollY);
    }
}
