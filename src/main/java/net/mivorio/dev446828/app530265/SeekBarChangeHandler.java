/*
 * Handles user drags on the seek bar. The time label always follows the thumb, but the service
 * only seeks when this screen's playlist is the one playing.
 */
package net.mivorio.dev446828.app530265;

import android.widget.SeekBar;

final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
    private final Audio104612 audio;

    SeekBarChangeHandler(Audio104612 audio) {
        this.audio = audio;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code, such as by the progress updater, reports fromUser as false and
        // is ignored here.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            audio.setTimeText(Audio104612.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
