/*
 * When run, scrolls the track-info ScrollView to the saved vertical offset trackInfoScrollY, with
 * horizontal offset 0.
 */
package net.mivorio.dev446828.app530265;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
	final Audio99350 player;
	final ScrollView view;

	ScrollToPositionTask(Audio99350 player, ScrollView view) {
		this.player = player;
		this.view = view;
	}

	@Override
	public final void run() {
		view.scrollTo(0, player.trackInfoScrollY);
	}
}
