/*
 * Copies the service's playback position to the seek bar and time label. While playing, it reposts
 * itself through the owner's progressUpdater field, so the updates stop on their own when playback
 * halts.
 */
package net.mivorio.dev446828.app530265;

final class ProgressUpdateRunnable6 implements Runnable
{
  final Audio99357 owner;

  ProgressUpdateRunnable6(Audio99357 owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run()
  {
    if (this.owner.audioService != null)
    {
      if (this.owner.seekBar != null)
      {
        int position = this.owner.audioService.getPosition();
        // A position of -1 is still passed to the bar, but the label shows 0:00 instead of a
        // formatted -1.
        if (position != -1)
        {
          this.owner.seekBar.setProgress(position);
          this.owner.setTimeText(TimeFormat.format(position));
        }
        else
        {
          this.owner.seekBar.setProgress(position);
          this.owner.setTimeText("0:00");
        }
        // Keep updating once a second while playback runs
        if (this.owner.audioService.isPlaying())
          this.owner.seekBar.postDelayed(this.owner.progressUpdater, 1000L);
      }
    }
  }
}
