package net.mivorio.dev446828.app530265;

import android.widget.SeekBar;

final class AudioSeekListener implements SeekBar.OnSeekBarChangeListener
{

    final Audio104511 player;


    AudioSeekListener(final Audio104511 player)
    {
        this.player = player;
    }


    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar)
    {
        // We don't care about these events, but need to comply with the interface
    }


    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
    {
        // Only user drags seek. Progress set by code is ignored, so updating the bar never feeds
        // back into a seek.
        if (fromUser && this.player.audioService != null)
        {
            // Seeking only happens once playback is prepared. The shown position is updated either
            // way, via formatTime.
            if (this.player.isPrepared())
            {
                this.player.audioService.seekTo(progress);
            }

            this.player.setElapsedTimeText(Audio104511.formatTime(progress));
        }
    }


    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar)
    {
        // We don't care about these events, but need to comply with the interface
    }

}
