/*
 * Forwards user drags of the seek bar to Audio99357's playback service as seeks and mirrors the
 * position in the time text.
 */
package net.mivorio.dev446828.app530265;

import android.widget.SeekBar;

final class SeekBarChangeListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio99357 audio;

    SeekBarChangeListener2(Audio99357 audio) {
        this.audio = audio;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by code come with fromUser false and are ignored, so only touches seek.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                audio.audioService.seekTo(progress);
            }
            // The time text tracks the drag even when no seek is sent because isPlayingPlaylist()
            // is false.
            audio.setTimeText(TimeFormat.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
