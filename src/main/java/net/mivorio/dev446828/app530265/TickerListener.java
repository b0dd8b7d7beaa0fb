/*
 * Runs one blink step for Audio99186's current time label. Posting it repeatedly makes the label
 * blink. While the label is null a run does nothing and leaves blinkOn unchanged.
 */
package net.mivorio.dev446828.app530265;

import android.view.View;

final class TickerListener implements Runnable {
    final Audio99186 audio;

    TickerListener(Audio99186 audio) {
        this.audio = audio;
    }

    /**
     * Each run flips the time label between visible and invisible. blinkOn holds the phase: true
     * means show next.
     */
    public final void run() {
        if (audio.timeCurrentView != null) {
            if (audio.blinkOn) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            audio.blinkOn = !audio.blinkOn;
        }
    }
}
