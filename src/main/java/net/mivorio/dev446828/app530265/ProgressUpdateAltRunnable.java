/*
 * Copies the playback position into an Audio99350 screen's seek bar and current-time label. It
 * posts progressUpdater again after 1000 ms only while the service is playing, so polling stops
 * once playback stops.
 */
package net.mivorio.dev446828.app530265;

final class ProgressUpdateAltRunnable implements Runnable {
    final Audio99350 audio;

    ProgressUpdateAltRunnable(Audio99350 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted time.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(Audio99350.formatTime(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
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
