/*
 * Flips the blink view between visible and invisible on each run, storing the next state in the
 * screen's blinkVisible flag; nothing happens while blinkView is null.
 */
package net.mivorio.dev446828.app530265;

import android.view.View;

/**
 * Simple runnable that toggles the visibility of the blinking view
 */
final class BlinkRunnable implements Runnable {
    final Audio104511 audio;

    BlinkRunnable(Audio104511 audio) {
        super();
        this.audio = audio;
    }

    public final void run() {
        if (audio.blinkView != null) {
            if (audio.blinkVisible) {
                audio.blinkView.setVisibility(View.VISIBLE);
            } else {
                audio.blinkView.setVisibility(View.INVISIBLE);
            }

            audio.blinkVisible = !audio.blinkVisible;
        }
    }

}
