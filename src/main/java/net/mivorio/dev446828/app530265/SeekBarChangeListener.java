/*
 * Turns the user's seek bar drags into seeks on the playback service and keeps the elapsed-time
 * label in step.
 */
package net.mivorio.dev446828.app530265;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Audio99353 audio;

    SeekBarChangeListener(Audio99353 audio) {
        this.audio = audio;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code, such as ProgressUpdateRunnable5's setProgress calls, arrives with
        // fromUser false and causes no seek.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            // The label follows the drag even when isPlayingPlaylist() is false and no seek is
            // made.
            audio.setTimeCurrent(TimeFormat.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
