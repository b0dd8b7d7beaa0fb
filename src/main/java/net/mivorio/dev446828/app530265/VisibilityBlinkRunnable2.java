package net.mivorio.dev446828.app530265;

import android.view.View;

final class VisibilityBlinkRunnable2 implements Runnable {
    final Audio99353 audio;

    VisibilityBlinkRunnable2(Audio99353 audio) {
        this.audio = audio;
    }

    /**
     * Each run flips the time label between visible and invisible. blinkVisible holds the
     * phase: true means show next.
     */
    public final void run() {
        if (audio.timeCurrentView != null) {
            if (audio.blinkVisible) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
