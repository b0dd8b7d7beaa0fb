/*
 * Connects an Audio104591 screen to AudioService: it stores the service, sets serviceBound,
 * refreshes controls, starts blinking when paused, then reconciles playlists. A null or empty
 * service playlist receives the screen's list; a matching one replaces the screen's list and the
 * adapter's; a mismatch changes neither. Pending playback is started and cleared, and playback
 * views refresh at the end.
 */
package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    final Audio104591 activity;

    AudioServiceConnection2(Audio104591 activity) {
        super();
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
        activity.audioService = (AudioService) ((ServiceBinder) serviceBinder).getService();
        // serviceBound is true before refreshControls is called.
        activity.serviceBound = true;
        activity.refreshControls();
        Audio104591.getDebugTag();
        if (activity.audioService.getState() == PlaybackState.Paused)
            Audio104591.startBlinking(activity);
        // audioService has already been dereferenced above, so in effect a null screen playlist is
        // what skips both the reconciliation and the pending playback.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist svcPlaylist = activity.audioService.getPlaylist();
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setAutoResume(false);
            } else if (activity.playlist.matches(svcPlaylist)) {
                activity.playlist = svcPlaylist;
                activity.audioService.refreshPlaylist();
                activity.audioService.setAutoResume(false);
                Audio104591.getTag();
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(svcPlaylist);
                }
            }
            Audio104591.getTag();
            if (activity.playOnConnect) {
                // Started before it is cleared, so a pending playback request is acted on once and
                // then dropped.
                Audio104591.startPendingPlayback(activity);
                Audio104591.clearPendingPlayback(activity);
            }
        }
        Audio104591.refreshPlaybackViews(activity);
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        activity.serviceBound = false;
    }

}
