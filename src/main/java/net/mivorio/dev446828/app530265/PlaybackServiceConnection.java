/*
 * Syncs Audio104612 with the playback service once it binds. onServiceConnected stores the
 * service, refreshes the controls and starts blinking when playback is paused. It then reconciles
 * playlists: a non-empty service playlist that matches is adopted by the screen, and a missing or
 * empty one is replaced with the screen's playlist. A pending play request is then started and
 * cleared, and the playback views are refreshed. On disconnect only the bound flag is cleared.
 */
package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    private final Audio104612 audio;

    PlaybackServiceConnection(Audio104612 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName component, IBinder binder) {
        audio.audioService = (AudioService) ((ServiceBinder) binder).getService();
        audio.audioServiceBound = true;
        audio.refreshControls();
        Audio104612.getDebugTag();
        if (audio.audioService.getState() == PlaybackState.Paused) {
            Audio104612.startBlinking(audio);
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-empty service playlist that does not match is left as it is on both sides.
                if (audio.playlist.matches(servicePlaylist)) {
                    audio.playlist = servicePlaylist;
                    audio.audioService.refreshPlaylist();
                    audio.audioService.setAutoResume(false);
                    Audio104612.getTag();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setAutoResume(false);
            }
            Audio104612.getTag();

            // Runs a play request made before the service was bound.
            if (audio.playOnConnect) {
                Audio104612.startPendingPlayback(audio);
                Audio104612.clearPendingPlayback(audio);
            }
        }

        Audio104612.refreshPlaybackViews(audio);
    }

    @Override
    public void onServiceDisconnected(ComponentName component) {
        audio.audioServiceBound = false;
    }
}
