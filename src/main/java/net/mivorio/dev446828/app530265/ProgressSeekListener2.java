package net.mivorio.dev446828.app530265;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener
{
   final Audio104742 activity;

   ProgressSeekListener2(Audio104742 audio104742)
   {
      activity = audio104742;
   }

   public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser)
   {
      // Only user drags act. The time text follows the thumb even when canSeek() refuses the seek.
      if(fromUser && (activity.audioService != null))
      {
         if(activity.canSeek())
            activity.audioService.seekTo(i);
         activity.setTimeText(Audio104742.formatTime(i));
      }
   }

   public final void onStartTrackingTouch(SeekBar seekbar) {}

   public final void onStopTrackingTouch(SeekBar seekbar) {}
}
