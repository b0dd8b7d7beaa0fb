/*
 * When the dialog is cancelled, a running track-info load is stopped with interruption, its
 * pending track and task reference are cleared, and dialog 3 is removed. If no load task is set,
 * nothing happens.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
	final Audio99350 player;

	CancelLoadListener(Audio99350 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (player.trackInfoLoadTask != null) {
			player.trackInfoLoadTask.cancel(true);
			player.clearPendingTrack();
			player.removeTrackInfoLoadTask();
			player.removeDialog(3);
		}
	}
}
