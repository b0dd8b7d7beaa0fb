/*
 * Lets the user scrub an Audio99186 seek bar. A drag updates the time label and, while the
 * playlist plays, seeks the audio service; progress set by code is ignored.
 */
package net.mivorio.dev446828.app530265;

import android.widget.SeekBar;

final class SeekBarChangeListener4 implements SeekBar.OnSeekBarChangeListener {
    final Audio99186 audio;

    SeekBarChangeListener4(Audio99186 audio) {
        this.audio = audio;
    }

    /**
     * Reacts only to user drags. It seeks only when isPlaylistPlaying() is true, but the time
     * label follows the thumb either way.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Without a bound service even a user drag changes nothing, not even the label.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlaylistPlaying()) {
                audio.audioService.seekTo(progress);
            }
            audio.setTimeCurrent(TimeFormat.format(progress));
        }
    }

    /**
     * Touch start and stop need no action, since all work happens on each progress change.
     */
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
