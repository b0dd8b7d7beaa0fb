/*
 * Connects an Audio99200 screen to the playback service. On connect it stores the service, marks
 * it bound and refreshes the seek bar. It then reconciles the screen's playlist with the one the
 * service holds, plays the first track if auto-play is pending, and updates the indicators. On
 * disconnect only serviceBound is cleared, so audioService still refers to the last instance.
 */
package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {
    final Audio99200 audio;

    AudioServiceConnection4(Audio99200 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder whose service is an AudioService, otherwise the casts
        // throw ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        Audio99200.isDebugSeek();
        // A paused service starts the time blink first, so the controls reflect the pause.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            Audio99200.startTimeBlink(audio);
        }
        if ((audio.playlist != null) && (audio.audioService != null)) {
            Playlist playlist = audio.audioService.getPlaylist();
            // An empty or null service playlist receives the screen's list. A non-empty one
            // replaces the screen's list only when it matches, and otherwise both lists stay as
            // they are.
            if ((playlist != null) && (playlist.size() != 0)) {
                if (audio.playlist.matches(playlist)) {
                    audio.playlist = playlist;
                    audio.audioService.refreshPlaylist();
                    audio.audioService.setAutoResume(false);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                    if (playlistadapter != null) {
                        playlistadapter.setPlaylist(playlist);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setAutoResume(false);
            }
            // A pending auto-play plays the first track only after the playlist has been handed over.
            if (audio.pendingAutoPlay) {
                // This runs even when the service kept a playlist that does not match the
                // screen's.
                Audio99200.playFirstTrack(audio);
                Audio99200.clearPendingAutoPlay(audio);
            }
        }
        Audio99200.updateIndicators(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.serviceBound = false;
    }
}
