/*
 * Moves the seek bar and time text to the service's playback position, showing 0:00 when the
 * position is -1. It reposts itself every 1000 ms on the seek bar while the service is playing.
 * Rescheduling stops once playback stops. Nothing happens when the service or the seek bar is
 * missing.
 */
package net.mivorio.dev446828.app530265;

final class ProgressUpdater implements Runnable
{
   final Audio104742 activity;

   ProgressUpdater(Audio104742 activity)
   {
      this.activity = activity;
   }

   public final void run()
   {
      if (activity.audioService != null)
      {
         if (activity.seekBar != null)
         {
            int progress = activity.audioService.getPosition();
            if (progress != -1)
            {
               activity.seekBar.setProgress(progress);
               activity.setTimeText(Audio104742.formatTime(progress));
            }
            else
            {
               activity.seekBar.setProgress(progress);
               activity.setTimeText("0:00");
            }
            // Posts the activity's shared progressUpdater rather than this instance, so only one
            // updater chain is reposted.
            if(activity.audioService.isPlaying())
               activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
         }
         else
         {
            Audio104742.isDebugEnabled();
         }
      }
   }
}
