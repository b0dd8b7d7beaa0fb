/*
 * Connects the player screen to the audio service once binding completes. It stores the service,
 * marks it bound, refreshes the seek bar and the shuffle and repeat icons, and reconciles
 * playlists. An empty service playlist receives the screen's playlist, while a matching one
 * replaces the screen's copy so both refer to one instance. A pending autoplay then starts track
 * 0.
 */
package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {
	final Audio99351 player;

	AudioServiceConnection5(Audio99351 player) {
		this.player = player;
	}

	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		player.audioService = ((AudioService) ((ServiceBinder) service)
				.getService());
		player.serviceBound = true;
		player.updateSeekBar();
		if (player.audioService.getState() == PlaybackState.Paused)
			player.progressTicker.start();
		if ((player.playlist != null) && (player.audioService != null)) {
			Playlist servicePlaylist = player.audioService
					.getPlaylist();
			if ((servicePlaylist == null)
					|| (servicePlaylist.size() == 0)) {
				player.audioService.setPlaylist(player.playlist);
				player.audioService.refreshPlaylist();
				player.audioService.setAutoResume(false);
			} else {
				// A service playlist that does not match is left alone, and the screen keeps its
				// own list.
				if (player.playlist.matches(servicePlaylist)) {
					player.playlist = servicePlaylist;
					player.audioService.refreshPlaylist();
					player.audioService.setAutoResume(false);
					PlaylistAdapter adapter = (PlaylistAdapter) player
							.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(servicePlaylist);
				}
			}
			// The first track is played only when an autoplay is pending.
			if (player.pendingAutoPlay) {
				player.playTrack(0);
				player.pendingAutoPlay = false;
			}
		}
		player.updateShuffleIcon(player.getPlaylistMode());
		player.updateRepeatIcon(player.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		// Only the flag is cleared; audioService keeps its last reference.
		player.serviceBound = false;
	}
}
