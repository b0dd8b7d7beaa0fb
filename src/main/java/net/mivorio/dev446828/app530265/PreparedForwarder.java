/*
 * Takes MediaPlayer's prepared event, which ends the PREPARING state that prepareAsync sets, and
 * moves the owner on.
 */
package net.mivorio.dev446828.app530265;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {

	final MediaPlayerWrapper owner;
	
	PreparedForwarder(MediaPlayerWrapper owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onPrepared(MediaPlayer mp) {
		
		// This is set first, so the callback already sees PREPARED.
		this.owner.setState(PlayerState.PREPARED);
		
		if(this.owner.preparedCallback != null) {
			this.owner.preparedCallback.onPrepared(mp);
		}	
	}
}
