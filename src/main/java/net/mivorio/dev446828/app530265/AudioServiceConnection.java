/*
 * Connects an Audio104511 screen to AudioService and reconciles playlists. After storing the
 * service and setting serviceBound, it lets the screen react, starts the time blink if paused,
 * then either gives an empty service the screen's playlist or adopts the service's playlist when
 * the two match; a mismatch changes neither. Indicators refresh last.
 */
package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
    final Audio104511 audio;

    AudioServiceConnection(Audio104511 audio) {
        super();
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
        audio.audioService = (AudioService) ((ServiceBinder) serviceBinder).getService();
        audio.serviceBound = true;
        audio.onServiceBound();
        if (audio.audioService.getState() == PlaybackState.Paused)
            audio.startTimeBlink();
        if (audio.playlist != null && audio.audioService != null) {
            Playlist svcPlaylist = audio.audioService.getPlaylist();
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refreshPlaylist();
                audio.audioService.setAutoResume(false);
            } else if (audio.playlist.matches(svcPlaylist)) {
                audio.playlist = svcPlaylist;
                audio.audioService.refreshPlaylist();
                audio.audioService.setAutoResume(false);
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter) audio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(svcPlaylist);
                }
            }
            // Auto-play runs only when the screen has a playlist, and the flag is cleared after
            // one use.
            if (audio.autoPlayOnConnect) {
                audio.playFirstTrack();
                audio.autoPlayOnConnect = false;
            }
        }
        audio.updateIndicators();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        audio.serviceBound = false;
    }

}
