package net.mivorio.dev446828.app530265;

import android.widget.SeekBar;

final class ProgressSeekListener3
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio99358 player;

  ProgressSeekListener3(Audio99358 paramAudio99358)
  {
    this.player = paramAudio99358;
  }

  @Override
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    // Only user drags seek; setProgress calls from the update tick arrive with fromUser false and
    // are ignored.
    if ((paramBoolean) && (this.player.audioService != null))
    {
      if (this.player.isPlayingPlaylist())
        this.player.audioService.seekTo(paramInt);
      // The clock follows the thumb even when the track cannot seek.
      this.player.setTimeText(TimeFormat.format(paramInt));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar paramSeekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar paramSeekBar)
  {
  }
}
