/*
 * Applies seek-bar drags to playback. Only user changes are handled, so programmatic setProgress
 * calls from the progress updates are ignored.
 */
package net.mivorio.dev446828.app530265;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio99351 player;

	SeekBarListener(Audio99351 player) {
		this.player = player;
	}

	@Override
	public final void onProgressChanged(SeekBar bar, int progress,
			boolean fromUser) {
		if ((fromUser) && (player.audioService != null)) {
			// The service seeks only while it plays this screen's playlist, but the time label
			// follows the thumb either way.
			if (player.isPlayingPlaylist())
				player.audioService.seekTo(progress);
			player.setCurrentTime(TimeFormat.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar bar) {
	}
}
