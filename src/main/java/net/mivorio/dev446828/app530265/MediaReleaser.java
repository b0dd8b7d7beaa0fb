/*
 * Releases one MediaPlayer when run, so a player still preparing can be freed on another thread.
 */
package net.mivorio.dev446828.app530265;

import android.media.MediaPlayer;

final class MediaReleaser implements Runnable {

	private MediaPlayer player;
	
	MediaReleaser(MediaPlayer player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
		
		if(this.player != null) {
			this.player.release();
			this.player = null;
		}
	}

}
