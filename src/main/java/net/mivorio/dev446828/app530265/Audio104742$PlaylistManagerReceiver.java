/*
 * Applies the manager's broadcasts to the page. A loaded or expanded list replaces the page's list
 * and then goes, in this order, through mode setup, player sync, adapter, icons, save, player
 * hand-over, player state and cache sync. A missing saved list starts an expansion, and an
 * expansion error ends the refresh progress.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist load and expand results from Audio104742_PlaylistManager to the page.
 */
public class Audio104742$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio104742 activity;

    public Audio104742$PlaylistManagerReceiver(Audio104742 aActivity)
    {
        super();
        activity = aActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        boolean loaded = "net.mivorio.dev446828.app530265.Audio104742.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
        if (loaded || "net.mivorio.dev446828.app530265.Audio104742.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Computed before the page's list is replaced: the player takes the new list when it
            // has none or holds the old one.
            boolean handOver = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            // The list comes from the manager's static field, not from the intent.
            Playlist playlist = Audio104742_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                activity.playlist = playlist;
                // The stored repeat mode and order replace whatever the manager's list carried.
                activity.playlist.setRepeatMode(activity.getRepeatMode());
                activity.playlist.setPlayOrder(activity.getPlayOrder());
                // The player sync runs before the adapter refresh, so the current index taken from
                // the player is already set when the rows are drawn.
                activity.syncPlaylistWithService(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.updateUiState();
                // A loaded list is saved again once synced with the player; an expanded one was
                // saved by the manager.
                if (loaded)
                    activity.savePlaylist();
                // Example: a player with no list gets the new one from the sync and again here; a
                // player on a list that matches neither the old nor the new one is left alone by
                // both.
                if (handOver)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.refreshPlayerState();
                // refreshPlayerState does not start the blink, so a player paused on this list
                // needs it started here.
                if (activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
                    activity.onPlaybackPaused();
                activity.syncCacheState();
            }
            // Only an expansion shows refresh progress, so a load has none to hide.
            if (!loaded)
                activity.hideRefreshProgress();
        }
        else if ("net.mivorio.dev446828.app530265.Audio104742.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No fresh saved list: it is built by expanding the arrays instead.
            activity.expandPlaylist();
        }
        else if ("net.mivorio.dev446828.app530265.Audio104742.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusName = intent.getStringExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.STATUS");
            // Only the ERROR_EXPANDING status ends the progress; a missing status leaves it
            // showing.
            if (statusName != null && PlaylistStatus.valueOf(statusName) == PlaylistStatus.ERROR_EXPANDING)
                activity.hideRefreshProgress();
        }
    }
}
