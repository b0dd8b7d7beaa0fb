/*
 * Turns user drags on an Audio99350 seek bar into seeks on the playback service and keeps the time
 * label in step.
 */
package net.mivorio.dev446828.app530265;

import android.widget.SeekBar;

final class SeekProgressAltListener implements SeekBar.OnSeekBarChangeListener {
    final Audio99350 audio;

    SeekProgressAltListener(Audio99350 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false, so the poller's updates cause no
        // seek. The label follows the drag even when no seek is made.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(Audio99350.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
