package net.mivorio.dev446828.app530265;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio104591 activity;

    ProgressSeekListener(Audio104591 activity) {
        super();
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, so setProgress calls from the updater are ignored here. The time
        // label updates even when isPlayingPlaylist() is false.
        if (fromUser) {
            if (activity.audioService != null) {
                if (activity.isPlayingPlaylist()) {
                    activity.audioService.seekTo(progress);
                }
                activity.setElapsedTimeText(Audio104591.formatTime(progress));
            }
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
