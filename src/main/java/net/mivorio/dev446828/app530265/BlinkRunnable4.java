/*
 * Each run applies blinkVisible to the current-time label of an Audio99200 screen and then inverts
 * it, so repeated runs make the label blink.
 */
package net.mivorio.dev446828.app530265;

import android.view.View;

final class BlinkRunnable4 implements Runnable {
    final Audio99200 audio;

    BlinkRunnable4(Audio99200 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // With no label view, nothing toggles and blinkVisible keeps its value.
        if (audio.timeCurrentView != null) {
            if (audio.blinkVisible) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Example: true shows the label and stores false, and the next run hides it.
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
