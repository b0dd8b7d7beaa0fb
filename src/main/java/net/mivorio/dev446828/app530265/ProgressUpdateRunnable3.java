/*
 * Copies the playback position to the seek bar and the time label. While playback continues it
 * reposts audio.progressUpdater after one second, so the updates form a loop that stops once
 * playback stops.
 */
package net.mivorio.dev446828.app530265;

final class ProgressUpdateRunnable3 implements Runnable {
    private final Audio104612 audio;

    ProgressUpdateRunnable3(Audio104612 audio) {
        this.audio = audio;
    }

    public void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 shows 0:00 instead of being formatted.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setTimeText(Audio104612.formatTime(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setTimeText("0:00");
                }

                // The next update is scheduled only while playing, so pausing or stopping ends the
                // loop.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            } else {
                Audio104612.getDebugTag();
            }
        }

    }
}
