/*
 * Updates the seek bar and time label from the audio service's position. It does nothing while the
 * service or the seek bar is missing.
 */
package net.mivorio.dev446828.app530265;

final class ProgressUpdateTask implements Runnable {
	final Audio99351 player;

	ProgressUpdateTask(Audio99351 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		if (player.audioService != null) {
			int progress = 0;
			if (player.seekBar != null) {
				progress = player.audioService.getPosition();
				// getPosition returning -1 means no position, so the label shows 0:00 instead of a
				// formatted time.
				if (progress != -1) {
					player.seekBar.setProgress(progress);
					player.setCurrentTime(TimeFormat.format(progress));
				} else {
					player.seekBar.setProgress(progress);
					player.setCurrentTime("0:00");
				}
				// player.seekUpdater is posted again after one second only while playing, so
				// updates stop once playback halts.
				if (player.audioService.isPlaying())
					player.seekBar.postDelayed(player.seekUpdater,
							1000L);
			}
		}
	}
}
