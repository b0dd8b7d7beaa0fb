/*
 * Refreshes an Audio99186 seek bar and current-time label from the audio service. It reposts
 * through progressUpdater once a second while playing.
 */
package net.mivorio.dev446828.app530265;

final class SeekBarUpdater implements Runnable {
    final Audio99186 audio;

    SeekBarUpdater(Audio99186 audio) {
        this.audio = audio;
    }

    public final void run() {
        // A missing service or seek bar ends the loop with no update and no repost.
        if (audio.audioService != null && audio.seekBar != null) {
            int pos = audio.audioService.getPosition();
            // -1 means no position: the bar gets -1, which SeekBar clamps to 0, and the label
            // reads 0:00.
            audio.seekBar.setProgress(pos);
            audio.setTimeCurrent(pos != -1 ? TimeFormat.format(pos) : "0:00");
            if (audio.audioService.isPlaying()) {
                // Reschedules every 1000 ms only while playing. Once playback stops the loop
                // ends until progressUpdater is posted again.
                audio.seekBar.postDelayed(audio.progressUpdater, 1000);
            }
        }
    }
}
