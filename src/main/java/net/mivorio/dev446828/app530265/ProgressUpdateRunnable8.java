/*
 * Refreshes an Audio99385 seek bar and its time label from the audio service's position, and keeps
 * rescheduling while playback continues.
 */
package net.mivorio.dev446828.app530265;

/**
 * A Runnable that updates the track progress.
 */
final class ProgressUpdateRunnable8 implements Runnable {

  final Audio99385 owner;

  ProgressUpdateRunnable8(Audio99385 owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    // Without a bound service nothing is updated and nothing is reposted, so the loop ends until
    // it is posted again.
    if (owner.audioService != null) {
      if (owner.seekBar != null) {
        int pos = owner.audioService.getPosition();
        // A position of -1 means none is available. The bar receives -1 as is, and the label shows
        // 0:00.
        if (pos != -1) {
          owner.seekBar.setProgress(pos);
          owner.setTimeText(Audio99385.formatTime(pos));
        }
        else {
          owner.seekBar.setProgress(pos);
          owner.setTimeText("0:00");
        }
        // Reposts itself every 1000 ms only while playing. Once playback stops, or when there is
        // no seek bar, it must be posted again to resume.
        if (owner.audioService.isPlaying()) {
          // Post again to schedule an update
          owner.seekBar.postDelayed(owner.progressUpdater, 1000L);
        }
      }
      else {
        Audio99385.isLoggingEnabled();
      }
    }
  }
}
