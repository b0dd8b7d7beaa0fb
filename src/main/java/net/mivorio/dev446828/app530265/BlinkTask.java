package net.mivorio.dev446828.app530265;

import android.widget.TextView;

final class BlinkTask implements Runnable {
	final Audio99351 player;

	BlinkTask(Audio99351 player) {
		this.player = player;
	}

	/**
	 * Each run flips visibility once. The label blinks only if the task is posted repeatedly.
	 * blinkVisible records whether the next run shows the label.
	 */
	@Override
	public final void run() {
		if (player.currentTimeView != null) {
			if (player.blinkVisible)
				player.currentTimeView.setVisibility(TextView.VISIBLE);
			else
				player.currentTimeView.setVisibility(TextView.INVISIBLE);
			player.blinkVisible = (!player.blinkVisible);
		}
	}
}
