package net.mivorio.dev446828.app530265;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener
{
   final Audio104742 activity;

   ProgressSeekListener2(Audio104742 activity)
   {
      this.activity = activity;
   }

   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
   {
      // Only user drags act. The time text follows the thumb even when isPlayingPlaylist() refuses the seek.
      if(fromUser && (activity.audioService != null))
      {
         if(activity.isPlayingPlaylist())
            activity.audioService.seekTo(progress);
         activity.setTimeText(Audio104742.formatTime(progress));
      }
   }

   public final void onStartTrackingTouch(SeekBar seekBar) {}

   public final void onStopTrackingTouch(SeekBar seekBar) {}
}
