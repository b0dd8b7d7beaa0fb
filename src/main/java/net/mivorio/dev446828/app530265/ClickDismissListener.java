/*
 * Clears showingTrackInfo when any button of the attached dialog is clicked, whichever button it
 * is.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {
	final Audio99350 player;

	ClickDismissListener(Audio99350 player) {
		this.player = player;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		player.showingTrackInfo = false;
	}
}
