/*
 * Applies the playlist manager's results to the owning activity. LOADED and EXPANDED take the
 * manager's current playlist, apply the stored repeat and shuffle modes, hand it to the audio
 * service, rebind the list and refresh the mode indicators. Only LOADED also saves the list,
 * refreshes the controls and restarts blinking when the service is paused. NOT_LOADED falls back
 * to expansion, and both EXPANDED and an ERROR carrying ERROR_EXPANDING hide the refresh progress.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies PlaylistManager results to the activity. A loaded or expanded playlist replaces the
 * activity's playlist, keeps the stored repeat and shuffle modes, and is synced to the service.
 */
public class Audio104591$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio104591 activity;

	public Audio104591$PlaylistManagerReceiver(Audio104591 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean servicePlaylistMatches;
		Playlist playlist;

		String action = intent.getAction();
		
		if ("net.mivorio.dev446828.app530265.Audio104591.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Computed before the playlist is replaced, because afterwards activity.playlist is
			// already the new list. It is true when the service has no playlist or the same one.
			servicePlaylistMatches = (this.activity.audioService != null
			&& (this.activity.audioService.getPlaylist() == null
					|| this.activity.audioService.getPlaylist().matches(
							this.activity.playlist)));
			// The modes are read from preferences before the swap and applied to the new list, so
			// the user's stored choices override whatever the delivered list carries.
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playlistMode = this.activity.getPlaylistMode();

			// The list comes from the manager's static holder, not from the intent; a null holder
			// skips every step below.
			playlist = Audio104591_PlaylistManager
					.getCurrentPlaylist();
			if (playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playlistMode);

				// If it's playing, sync the playing list
				this.activity.syncPlayingPlaylist(this.activity.playlist);

				// Rebinding goes through updateListAdapter, which also restores the saved scroll
				// position and may consume a pending auto-play request.
				this.activity.updateListAdapter(this.activity.getListView());
				Audio104591.refreshPlaybackViews(this.activity);
				// Only loaded playlists are saved here; expansion requests already ask the manager
				// to save afterwards.
				this.activity.savePlaylist();

				// If this was the inactive playlist, force a re-prepare of the
				// audio service
				if (servicePlaylistMatches) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refreshPlaylist();
				}

				this.activity.refreshControls();
				// refreshControls neither starts nor stops the blink, so a paused service on this
				// playlist gets its blink restarted here.
				if (this.activity.audioService != null && this.activity.isPlayingPlaylist()
						&& this.activity.audioService.getState() == PlaybackState.Paused) {
					Audio104591.startBlinking(this.activity);
				}
			}
		} else if ("net.mivorio.dev446828.app530265.Audio104591.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// If the playlist couldn't be loaded, try to expand the playlist
			this.activity.expandPlaylist();
		} else if ("net.mivorio.dev446828.app530265.Audio104591.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Taken, as for LOADED, before activity.playlist is replaced, so it compares the
			// service's list with the list being replaced.
			servicePlaylistMatches = (this.activity.audioService != null
			&& (this.activity.audioService.getPlaylist() == null
					|| this.activity.audioService.getPlaylist().matches(
							this.activity.playlist)));
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder playlistMode = this.activity.getPlaylistMode();

			playlist = Audio104591_PlaylistManager
					.getCurrentPlaylist();
			if (playlist != null) {
				this.activity.playlist = playlist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(playlistMode);

				// If it's playing, sync the playing list
				this.activity.syncPlayingPlaylist(this.activity.playlist);

				this.activity.updateListAdapter(this.activity.getListView());
				Audio104591.refreshPlaybackViews(this.activity);

				// If this was the inactive playlist, force a re-prepare of the
				// audio service
				if (servicePlaylistMatches) {
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refreshPlaylist();
				}
			}
			// Progress is hidden even when no playlist was returned.
			this.activity.hideRefreshProgress();
		} else if ("net.mivorio.dev446828.app530265.Audio104591.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusStr = intent
					.getStringExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.STATUS");
			// A missing STATUS extra is ignored, so the refresh progress stays visible.
			if (statusStr != null) {
				// STATUS must hold a PlaylistStatus constant name; valueOf throws otherwise. Only
				// ERROR_EXPANDING has an effect.
				PlaylistStatus status = PlaylistStatus
						.valueOf(statusStr);
				switch (status) {
					case ERROR_EXPANDING :
						this.activity.hideRefreshProgress();
						break;
					default :
						break;
				}
			}
		}
	}
}
