/*
 * Takes MediaPlayer's completion event, records it on the owning wrapper, and passes it on.
 */
package net.mivorio.dev446828.app530265;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {
	
	final MediaPlayerWrapper owner;
	
	CompletionForwarder(MediaPlayerWrapper owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onCompletion(MediaPlayer mp) {
		
		// The state changes before the callback runs, so the callback already sees
		// PLAYBACK_COMPLETED.
		this.owner.setState(PlayerState.PLAYBACK_COMPLETED);
		
		if(this.owner.completionCallback != null) {
			this.owner.completionCallback.onCompletion(mp);
		}
	}
}
