package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles playlist manager results: it installs loaded or expanded playlists and clears the
 * refresh progress.
 */
public class Audio99186$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio99186 activity;

    public Audio99186$PlaylistManagerReceiver(Audio99186 audio) {
        this.activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean sameAsRelatedPlaylist;
        Audio99186 audio99186 = this.activity;
        String action = intent.getAction();
        if ("net.mivorio.dev446828.app530265.Audio99186.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before the playlist is replaced. It is true when the service has no playlist
            // or already holds one matching the old list, and only then is the service given the
            // new list.
            if (audio99186.audioService == null) {
                sameAsRelatedPlaylist = false;
            } else {
                sameAsRelatedPlaylist = audio99186.audioService.getPlaylist() == null || audio99186.audioService.getPlaylist().matches(audio99186.playlist);
            }
            // The saved modes override whatever the loaded file carried.
            RepeatMode repeatMode = audio99186.getRepeatMode();
            PlayOrder playOrder = audio99186.getShuffleMode();
            Playlist result = Audio99186_PlaylistManager.getCurrentPlaylist();
            if (result != null) {
                audio99186.playlist = result;
                audio99186.playlist.setRepeatMode(repeatMode);
                audio99186.playlist.setPlayOrder(playOrder);
                audio99186.syncServicePlaylist(audio99186.playlist);
                audio99186.restoreListState(audio99186.getListView());
                audio99186.updateIndicators();
                audio99186.savePlaylist();
                if (sameAsRelatedPlaylist) {
                    audio99186.audioService.setPlaylist(audio99186.playlist);
                    audio99186.audioService.refreshPlaylist();
                }
                audio99186.updateSeekBar();
                if (audio99186.audioService != null && audio99186.isPlaylistPlaying()
                        && audio99186.audioService.getState() == PlaybackState.Paused) {
                    audio99186.startBlinking();
                }
            }
        } else if ("net.mivorio.dev446828.app530265.Audio99186.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no usable saved file exists, the playlist is rebuilt from the bundled
            // resources.
            audio99186.expandPlaylist();
        } else if ("net.mivorio.dev446828.app530265.Audio99186.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (audio99186.audioService == null) {
                sameAsRelatedPlaylist = false;
            } else {
                sameAsRelatedPlaylist = audio99186.audioService.getPlaylist() == null || audio99186.audioService.getPlaylist().matches(audio99186.playlist);
            }
            RepeatMode repeatMode2 = audio99186.getRepeatMode();
            PlayOrder playOrder2 = audio99186.getShuffleMode();
            Playlist result2 = Audio99186_PlaylistManager.getCurrentPlaylist();
            if (result2 != null) {
                audio99186.playlist = result2;
                audio99186.playlist.setRepeatMode(repeatMode2);
                audio99186.playlist.setPlayOrder(playOrder2);
                audio99186.syncServicePlaylist(audio99186.playlist);
                audio99186.restoreListState(audio99186.getListView());
                audio99186.updateIndicators();
                if (sameAsRelatedPlaylist) {
                    audio99186.audioService.setPlaylist(audio99186.playlist);
                    audio99186.audioService.refreshPlaylist();
                }
            }
            // Progress is hidden even when the manager produced no playlist.
            audio99186.hideProgress();
        } else if ("net.mivorio.dev446828.app530265.Audio99186.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else {
            if ("net.mivorio.dev446828.app530265.Audio99186.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusStr = intent.getStringExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    // valueOf throws on an unknown status name. Only ERROR_EXPANDING needs
                    // handling, to remove the progress spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch (status) {
                        case ERROR_EXPANDING:
                            audio99186.hideProgress();
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }
}
