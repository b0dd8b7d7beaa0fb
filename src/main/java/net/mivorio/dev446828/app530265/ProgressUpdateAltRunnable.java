package net.mivorio.dev446828.app530265;

final class ProgressUpdateAltRunnable implements Runnable {
    final Audio99350 audio;

    ProgressUpdateAltRunnable(Audio99350 audio2) {
        audio = audio2;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int i = audio.audioService.getPosition();
                // A position of -1 means none is known. The bar gets -1 and the label shows 0:00.
                if (i != -1) {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime(Audio99350.formatTime(i));
                } else {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime("0:00");
                }
                // The runnable reposts every 1000 ms only while playing. Once playback stops, the
                // loop ends until it is posted again.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            } else {
                // Without a seek bar there is nothing to update.
                Audio99350.isLoggingEnabled();
            }
        }
    }
}
