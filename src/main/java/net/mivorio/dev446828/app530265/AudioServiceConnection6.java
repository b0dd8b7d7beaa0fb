/*
 * Ties the Audio99353 screen to the playback service. On connect it stores the service, marks it
 * bound, refreshes the seek bar, reconciles the page and service playlists, runs any pending
 * auto-play and then updates the indicators.
 */
package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6 implements ServiceConnection {
    final Audio99353 audio;

    AudioServiceConnection6(Audio99353 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.serviceBound = true;
        audio.updateSeekBar();
        // If the service is already paused, the time blink starts at once.
        if (audio.audioService.getState() == PlaybackState.Paused) {
            audio.startTimeBlink();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            // A missing or empty service playlist takes the page's playlist, and auto-resume is
            // turned off.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setAutoResume(false);
            } else if (audio.playlist.matches(servicePlaylist)) {
                // On a match the page adopts the service's playlist object, so the page, the
                // adapter and the service share one instance.
                audio.playlist = servicePlaylist;
                audio.audioService.refreshPlaylist();
                audio.audioService.setAutoResume(false);
                PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // This runs even when the two playlists differ and neither branch above was taken. The
            // flag is cleared after the call, so it fires once.
            if (audio.pendingAutoPlay) {
                audio.playFirstTrack();
                audio.pendingAutoPlay = false;
            }
        }
        audio.updateIndicators();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        // Only serviceBound is cleared; audioService keeps its reference.
        audio.serviceBound = false;
    }
}
