/*
 * Applies the user's seek bar drags to the Audio99385 owner's audio service and shows the dragged
 * time.
 */
package net.mivorio.dev446828.app530265;

import android.widget.SeekBar;

final class SeekBarChangeListenerAlt implements SeekBar.OnSeekBarChangeListener {

  final Audio99385 owner;

  SeekBarChangeListenerAlt(Audio99385 owner) {
    this.owner = owner;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (fromUser && (owner.audioService != null)) {
      // Without a playing playlist no seek is sent, yet the time text still tracks the drag;
      // progress set by code is ignored.
      if (owner.isPlayingPlaylist()) {
        owner.audioService.seekTo(progress);
      }
      owner.setTimeText(Audio99385.formatTime(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
  }
}
