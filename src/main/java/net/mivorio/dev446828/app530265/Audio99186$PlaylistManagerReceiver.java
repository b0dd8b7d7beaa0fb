/*
 * Applies the playlist manager's results to the activity. After a load or an expansion it takes
 * the manager's current playlist and reapplies the repeat and shuffle modes from preferences. It
 * then passes the playlist to the audio service, rebinds the list and refreshes the indicators. A
 * failed load falls back to expanding the playlist from the resource arrays. Whether the service
 * is switched to the new playlist is decided before the activity's playlist field is replaced,
 * because that test compares against the old playlist. The spinner that expandPlaylist shows is
 * hidden after an expansion result or an expansion error.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio99186$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio99186 activity;

    public Audio99186$PlaylistManagerReceiver(Audio99186 audio) {
        this.activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // True when the service has no playlist or holds one matching the activity's current
        // playlist; only then is the service switched to the new playlist.
        boolean sameAsRelatedPlaylist;
        Audio99186 audio = this.activity;
        String action = intent.getAction();
        if ("net.mivorio.dev446828.app530265.Audio99186.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if (audio.audioService == null) {
                sameAsRelatedPlaylist = false;
            } else {
                // Computed before audio.playlist is overwritten below, since afterwards the
                // comparison would be made against the new list.
                sameAsRelatedPlaylist = audio.audioService.getPlaylist() == null || audio.audioService.getPlaylist().matches(audio.playlist);
            }
            // The modes come from preferences through getRepeatMode and getShuffleMode, so the
            // user's latest choice replaces whatever was stored with the loaded playlist.
            RepeatMode repeatMode = audio.getRepeatMode();
            PlayOrder playOrder = audio.getShuffleMode();
            Playlist result = Audio99186_PlaylistManager.getCurrentPlaylist();
            // A null result keeps the previous playlist and skips every update below.
            if (result != null) {
                audio.playlist = result;
                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlayOrder(playOrder);
                audio.syncServicePlaylist(audio.playlist);
                audio.restoreListState(audio.getListView());
                audio.updateIndicators();
                // Writes the loaded playlist back through the manager, which also makes it the
                // manager's current playlist.
                audio.savePlaylist();
                if (sameAsRelatedPlaylist) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refreshPlaylist();
                }
                audio.updateSeekBar();
                // After a reload, a paused service gets its blinking time display back.
                if (audio.audioService != null && audio.isPlaylistPlaying()
                        && audio.audioService.getState() == PlaybackState.Paused) {
                    audio.startBlinking();
                }
            }
        } else if ("net.mivorio.dev446828.app530265.Audio99186.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist was loaded, so one is built from the resource arrays instead; its
            // result comes back as PLAYLIST_EXPANDED.
            audio.expandPlaylist();
        } else if ("net.mivorio.dev446828.app530265.Audio99186.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (audio.audioService == null) {
                sameAsRelatedPlaylist = false;
            } else {
                sameAsRelatedPlaylist = audio.audioService.getPlaylist() == null || audio.audioService.getPlaylist().matches(audio.playlist);
            }
            // Same steps as after a load, except that no save is sent: expandPlaylist already
            // asked the manager to save after expanding.
            RepeatMode repeatMode = audio.getRepeatMode();
            PlayOrder playOrder = audio.getShuffleMode();
            Playlist result = Audio99186_PlaylistManager.getCurrentPlaylist();
            if (result != null) {
                audio.playlist = result;
                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlayOrder(playOrder);
                audio.syncServicePlaylist(audio.playlist);
                audio.restoreListState(audio.getListView());
                audio.updateIndicators();
                if (sameAsRelatedPlaylist) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refreshPlaylist();
                }
            }
            // Runs even when no playlist came back, so the spinner does not outlast the expansion.
            audio.hideProgress();
        } else if ("net.mivorio.dev446828.app530265.Audio99186.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else {
            if ("net.mivorio.dev446828.app530265.Audio99186.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusStr = intent.getStringExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.STATUS");
                if (statusStr != null) {
                    // valueOf throws IllegalArgumentException for a status name that is not a
                    // PlaylistStatus constant.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                    switch (status) {
                        // Only an expansion error needs the spinner hidden; every other status is
                        // ignored.
                        case ERROR_EXPANDING:
                            audio.hideProgress();
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }
}
