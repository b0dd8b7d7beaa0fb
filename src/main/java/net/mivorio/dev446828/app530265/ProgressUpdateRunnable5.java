/*
 * Copies the service's playback position into the seek bar and the elapsed-time label. While the
 * service is playing, it posts itself again one second later.
 */
package net.mivorio.dev446828.app530265;

final class ProgressUpdateRunnable5 implements Runnable {
    final Audio99353 audio;

    ProgressUpdateRunnable5(Audio99353 audio) {
        this.audio = audio;
    }

    public final void run() {
        // With no service or no seek bar, nothing is updated and no repost happens, so the loop
        // stops.
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int pos = audio.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted time.
                if (pos != -1) {
                    audio.seekBar.setProgress(pos);
                    audio.setTimeCurrent(TimeFormat.format(pos));
                } else {
                    audio.seekBar.setProgress(pos);
                    audio.setTimeCurrent("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    // Reschedules every 1000 ms only while playing. Once playback stops the loop
                    // ends until seekBarUpdater is posted again.
                    audio.seekBar.postDelayed(audio.seekBarUpdater, 1000);
                }
            }
        }
    }
}
