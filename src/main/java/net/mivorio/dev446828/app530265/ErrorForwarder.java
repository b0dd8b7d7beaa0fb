/*
 * Marks the owning wrapper ERROR when MediaPlayer reports a failure, then lets the wrapper's error
 * callback decide whether it was handled.
 */
package net.mivorio.dev446828.app530265;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {
	
	final MediaPlayerWrapper owner;
	
	ErrorForwarder(MediaPlayerWrapper owner) {
		this.owner = owner;
	}
	
	@Override
	public final boolean onError(MediaPlayer mp, int what, int extra) {
		
		this.owner.setState(PlayerState.ERROR);
		
		if(this.owner.errorCallback == null) {
			// Returning false reports the error as unhandled, so MediaPlayer also calls its
			// completion listener.
			return false;
		} else {
			return this.owner.errorCallback.onError(mp, what, extra);
		}
	}
}
