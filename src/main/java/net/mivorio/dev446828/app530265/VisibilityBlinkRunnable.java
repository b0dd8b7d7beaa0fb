/*
 * Flips blinkingView between visible and invisible each time it runs, applying blinkOn and then
 * inverting it. One run is one step, so blinking needs repeated posting. With no view set nothing
 * happens and blinkOn is unchanged.
 */
package net.mivorio.dev446828.app530265;

import android.view.View;

final class VisibilityBlinkRunnable implements Runnable {
    private final Audio104612 audio;

    VisibilityBlinkRunnable(Audio104612 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        if (audio.blinkingView != null) {
            if (audio.blinkOn) {
                audio.blinkingView.setVisibility(View.VISIBLE);
            } else {
                audio.blinkingView.setVisibility(View.INVISIBLE);
            }

            audio.blinkOn = !audio.blinkOn;
        }
    }
}
