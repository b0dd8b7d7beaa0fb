package net.mivorio.dev446828.app530265;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	final Audio99350 player;

	TrackInfoErrorTask(Audio99350 player) {
		this.player = player;
	}

	@Override
	public final void run() {
		player.removeDialog(3);
		// Dialog 3 is removed first so it does not stay over
		// the toast.
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
