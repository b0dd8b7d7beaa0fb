/*
 * Applies Audio99362_PlaylistManager results to the owning activity. LOADED and EXPANDED share one
 * path. The manager's static current playlist replaces the activity's, takes the stored repeat and
 * shuffle modes, goes to the service and is attached to the list. LOADED then saves it and
 * refreshes the player, while EXPANDED hides the refresh spinner. NOT_LOADED falls back to
 * expanding. PLAYLIST_SAVED is in the activity's filter but matches no branch here, so it has no
 * effect.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles playlist manager results: it installs loaded or expanded playlists and clears the
 * refresh progress.
 */
public class Audio99362$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio99362 activity;

    public Audio99362$PlaylistManagerReceiver(Audio99362 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio99362 audio = this.activity;
        String action = intent.getAction();
        String prefix = "net.mivorio.dev446828.app530265.Audio99362.PlaylistManager.broadcast.";
        // loaded tells the two shared cases apart. Below it chooses saving and a player refresh,
        // or hiding the progress.
        boolean loaded = (prefix + "PLAYLIST_LOADED").equals(action);
        if (loaded || (prefix + "PLAYLIST_EXPANDED").equals(action)) {
            // Decided before the playlist is replaced: the service is handed the new list only
            // when it has none or holds one matching the old list.
            boolean sameAsRelatedPlaylist = audio.audioService != null && (audio.audioService.getPlaylist() == null
                    || audio.audioService.getPlaylist().matches(audio.playlist));
            // The result comes through the manager's static slot, not from an intent extra. A null
            // result leaves the old playlist and the views as they were.
            Playlist result = Audio99362_PlaylistManager.currentPlaylist();
            if (result != null) {
                // The saved modes override whatever the loaded file carried.
                audio.playlist = result;
                audio.playlist.setRepeatMode(audio.getRepeatMode());
                audio.playlist.setPlayOrder(audio.getShuffleMode());
                // syncServicePlaylist may already hand the service the new list. The setPlaylist
                // below repeats that only when sameAsRelatedPlaylist held before the replacement.
                audio.syncServicePlaylist(audio.playlist);
                audio.restoreListState(audio.getListView());
                audio.updateControls();
                if (loaded) {
                    // Only a loaded list is written back here. expandPlaylist asks the manager
                    // with SAVE_AFTER_EXPANDING, so an expanded list is not saved a second time.
                    audio.savePlaylist();
                }
                if (sameAsRelatedPlaylist) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refreshPlaylist();
                }
                if (loaded) {
                    audio.refreshPlayer();
                    // refreshPlayer does not start the blink, so a paused service on this playlist
                    // gets it restarted here.
                    if (audio.isPlayingPlaylist() && audio.audioService.getState() == PlaybackState.Paused) {
                        audio.startBlinking();
                    }
                }
            }
            if (!loaded) {
                // Progress is hidden even when the manager produced no playlist.
                audio.hideProgress();
            }
        } else if ((prefix + "PLAYLIST_NOT_LOADED").equals(action)) {
            // Without a usable saved file, the playlist is rebuilt from the resources.
            audio.expandPlaylist();
        } else if ((prefix + "ERROR").equals(action)) {
            // A missing status is skipped by the null check. An unknown status name makes valueOf
            // throw.
            String statusStr = intent.getStringExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.STATUS");
            // Only ERROR_EXPANDING needs handling, to remove the progress spinner.
            if (statusStr != null && PlaylistStatus.valueOf(statusStr) == PlaylistStatus.ERROR_EXPANDING) {
                audio.hideProgress();
            }
        }
    }
}
