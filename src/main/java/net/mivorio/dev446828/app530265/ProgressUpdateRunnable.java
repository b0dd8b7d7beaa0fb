/*
 * Polls AudioService for the play position, writes it to the progress bar and elapsed-time label,
 * and reposts the screen's progressUpdater after one second while the service plays; once playback
 * stops the chain ends until something posts it again.
 */
package net.mivorio.dev446828.app530265;

/**
 * Runnable used to poll the audio service for the play position (and to update the seek bar)
 */
final class ProgressUpdateRunnable implements Runnable {
    final Audio104511 audio;

    ProgressUpdateRunnable(Audio104511 audio) {
        super();
        this.audio = audio;
    }

    public final void run() {
        if (audio.audioService != null) {
            if (audio.progressBar != null) {
                final int currentPosition = audio.audioService.getPosition();
                // A position of -1 is still passed to setProgress, and the label shows 0:00 rather
                // than a formatted time.
                if (currentPosition != -1) {
                    audio.progressBar.setProgress(currentPosition);
                    audio.setElapsedTimeText(Audio104511.formatTime(currentPosition));
                } else {
                    audio.progressBar.setProgress(currentPosition);
                    audio.setElapsedTimeText("0:00");
                }

                if (audio.audioService.isPlaying()) {
                    audio.progressBar.postDelayed(audio.progressUpdater, 1000);
                }
            }
        }
    }

}
