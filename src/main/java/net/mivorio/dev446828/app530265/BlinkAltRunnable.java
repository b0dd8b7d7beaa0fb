/*
 * Each run applies the shared blinkVisible flag to the current-time label of an Audio99350 screen
 * and then inverts the flag.
 */
package net.mivorio.dev446828.app530265;

import android.view.View;

final class BlinkAltRunnable implements Runnable {
    final Audio99350 audio;

    BlinkAltRunnable(Audio99350 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Example: a true flag shows the label and stores false; the next run hides it and stores
        // true.
        boolean nextVisible = false;
        // With no label view, nothing toggles and blinkVisible keeps its value.
        if (audio.timeCurrentView != null) {
            if (audio.blinkVisible) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            if (!audio.blinkVisible) {
                nextVisible = true;
            }
            audio.blinkVisible = nextVisible;
        }
    }
}
