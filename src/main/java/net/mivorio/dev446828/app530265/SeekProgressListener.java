package net.mivorio.dev446828.app530265;

import android.widget.SeekBar;

final class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio99200 audio;

    SeekProgressListener(Audio99200 audio2) {
        audio = audio2;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean flag) {
        // Only user drags act here. Progress set from code, such as by the progress updater,
        // reports fromUser false.
        if (flag && audio.audioService != null) {
            if (audio.isPlayingPlaylist()) {
                // Playback seeks only while the playlist is playing, but the time label always
                // follows the thumb.
                audio.audioService.seekTo(i);
            }
            audio.setCurrentTime(Audio99200.formatPosition(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
