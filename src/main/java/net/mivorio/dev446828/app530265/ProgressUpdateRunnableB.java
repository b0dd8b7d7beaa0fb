/*
 * Copies the service's playback position to the seek bar and time label. While playing, it reposts
 * itself through the player's progressUpdater field, so the updates stop by themselves once
 * playback halts.
 */
package net.mivorio.dev446828.app530265;

final class ProgressUpdateRunnableB implements Runnable
{
  final Audio99358 player;

  ProgressUpdateRunnableB(Audio99358 player)
  {
    this.player = player;
  }

  @Override
  public final void run()
  {
    if (this.player.audioService != null)
    {
      if (this.player.seekBar != null)
      {
        int position = this.player.audioService.getPosition();
        // A position of -1 is still passed to the bar, but the label shows 0:00 instead of a
        // formatted -1.
        if (position != -1)
        {
          this.player.seekBar.setProgress(position);
          this.player.setTimeText(TimeFormat.format(position));
        }
        else
        {
          this.player.seekBar.setProgress(position);
          this.player.setTimeText("0:00");
        }
        // Keep updating once a second while playback runs
        if (this.player.audioService.isPlaying())
          this.player.seekBar.postDelayed(this.player.progressUpdater, 1000L);
      }
    }
  }
}
