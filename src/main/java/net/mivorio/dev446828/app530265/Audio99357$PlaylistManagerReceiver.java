/*
 * Turns the playlist manager's broadcasts into changes on the Audio99357 activity it was built
 * for, reading and writing that activity's fields and calling its methods directly. A loaded or
 * expanded result is taken from the manager's static current playlist, not from the intent. It is
 * then given the stored modes, synced to AudioService when that service holds no other list, and
 * shown in the list, indicators, seek bar and cache states. A missing saved playlist starts an
 * expansion, whose answer comes back through this same receiver as PLAYLIST_EXPANDED or ERROR.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies Audio99357_PlaylistManager results to the activity. A loaded or expanded playlist
 * replaces the activity's, takes the stored repeat and shuffle modes and is synced to the service.
 */
public class Audio99357$PlaylistManagerReceiver extends BroadcastReceiver {
    private static final String MANAGER = "net.mivorio.dev446828.app530265.Audio99357.PlaylistManager";
    /**
     * The page this receiver updates; it is set once, and every branch below works through its
     * fields and methods.
     */
    final Audio99357 activity;

    public Audio99357$PlaylistManagerReceiver(Audio99357 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean loaded = (MANAGER + ".broadcast.PLAYLIST_LOADED").equals(action);
        if (loaded || (MANAGER + ".broadcast.PLAYLIST_EXPANDED").equals(action)) {
            // Taken before the playlist is replaced: the service has none, or this page's.
            boolean serviceHasNoOtherPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist));
            // The intent carries no playlist: the result is whatever the manager holds as current.
            // Null skips every update, but an expansion still hides its progress below.
            Playlist playlist = Audio99357_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                // The stored repeat and shuffle modes override the ones the playlist arrived with,
                // so it follows the page's current toggles.
                playlist.setRepeatMode(activity.getRepeatMode());
                playlist.setPlayOrder(activity.getPlaylistMode());
                // If it's playing, sync the playing list
                activity.syncPlayingPlaylist(playlist);
                activity.updateListAdapter(activity.getListView());
                activity.updateIndicators();
                // An expansion saves its result itself; a loaded playlist is saved here.
                if (loaded) {
                    activity.savePlaylist();
                }
                // Uses the flag taken before the swap. If the service held the old page list, or
                // none, it now gets the new one.
                if (serviceHasNoOtherPlaylist) {
                    activity.audioService.setPlaylist(playlist);
                    activity.audioService.refreshPlaylist();
                }
                activity.updateSeekBar();
                // isPlayingPlaylist being true also ensures audioService is non-null before
                // isPaused is called.
                if (activity.isPlayingPlaylist() && activity.audioService.isPaused()) {
                    activity.startTimeBlink();
                }
                activity.refreshCacheStates();
            }
            // Only expandPlaylist shows the refresh progress, so only an expansion's answer hides
            // it; a load never showed any.
            if (!loaded) {
                activity.hideRefreshProgress();
            }
        } else if ((MANAGER + ".broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
            // If the playlist couldn't be loaded, expand it
            activity.expandPlaylist();
        } else if ((MANAGER + ".broadcast.ERROR").equals(action)) {
            // Only a failed expansion changes anything: its progress is hidden.
            String status = intent.getStringExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.STATUS");
            // The status travels as the enum's name. A missing extra gives null, which matches
            // nothing.
            if (PlaylistStatus.ERROR_EXPANDING.name().equals(status)) {
                activity.hideRefreshProgress();
            }
        }
    }
}
