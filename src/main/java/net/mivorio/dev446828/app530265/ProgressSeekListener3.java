/*
 * Seeks the playback service when the user drags the bar, but only while the player's playlist is
 * the one playing; the time label follows the thumb either way. Changes made by code, where
 * fromUser is false, and any change made before the service is bound are ignored.
 */
package net.mivorio.dev446828.app530265;

import android.widget.SeekBar;

final class ProgressSeekListener3
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio99358 player;

  ProgressSeekListener3(Audio99358 player)
  {
    this.player = player;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if ((fromUser) && (this.player.audioService != null))
    {
      if (this.player.isPlayingPlaylist())
        this.player.audioService.seekTo(progress);
      this.player.setTimeText(TimeFormat.format(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
