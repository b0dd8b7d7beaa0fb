package net.mivorio.dev446828.app530265;

import android.view.View;

final class BlinkRunnable4 implements Runnable {
    final Audio99200 audio;

    BlinkRunnable4(Audio99200 audio2) {
        audio = audio2;
    }

    @Override
    public final void run() {
        boolean flag = false;
        // With no label view, nothing toggles and pendingCancel keeps its value.
        if (audio.timeCurrentView != null) {
            if (audio.pendingCancel) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            if (!audio.pendingCancel) {
                flag = true;
            }
            audio.pendingCancel = flag;
        }
    }
}
