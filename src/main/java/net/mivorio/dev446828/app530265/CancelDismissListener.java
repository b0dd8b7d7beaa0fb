/*
 * When the dialog it is attached to is cancelled, clears showingTrackInfo so the player no longer
 * treats track info as showing.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {
	final Audio99350 player;

	CancelDismissListener(Audio99350 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		player.showingTrackInfo = false;
	}
}
