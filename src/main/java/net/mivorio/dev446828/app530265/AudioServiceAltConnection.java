/*
 * Connects an Audio99350 screen to the playback service. On connect it stores the service, marks
 * it bound and refreshes the seek bar. It then reconciles the screen's playlist with the
 * service's, runs any pending auto-play and updates the controls. On disconnect only serviceBound
 * is cleared, so audioService keeps pointing at the last instance.
 */
package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceAltConnection implements ServiceConnection {
    final Audio99350 audio;

    AudioServiceAltConnection(Audio99350 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioService, or the casts throw
        // ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder)service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio99350.isLoggingEnabled();
        if (audio.audioService.getState() == PlaybackState.Paused) {
            Audio99350.startTimeBlink(audio);
        }
        if ((audio.playlist != null) && (audio.audioService != null)) {
            Playlist playlist = audio.audioService.getPlaylist();
            // A null or empty service playlist takes the screen's list. A non-empty one is adopted
            // only when it matches, and a non-matching one is left as it is.
            if ((playlist != null) && (playlist.size() != 0)) {
                if (audio.playlist.matches(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refreshPlaylist();
                    audio.audioService.setAutoResume(false);
                    PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setAutoResume(false);
            }
            // A pending auto-play waits until the playlist has been handed over.
            if (audio.pendingAutoPlay) {
                // Auto-play still runs when the service kept a non-matching playlist.
                Audio99350.playFirstTrack(audio);
                Audio99350.clearPendingAutoPlay(audio);
            }
        }
        Audio99350.updateControls(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
    }
}
