package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection7 implements ServiceConnection {

  final Audio99362 owner;

  AudioServiceConnection7(Audio99362 owner) {
    this.owner = owner;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    // The binder must be a ServiceBinder, otherwise this cast throws.
    ServiceBinder binder = (ServiceBinder) service;
    owner.audioService = (AudioService) binder.getService();
    // Marked as bound before refreshPlayer, so the refresh sees the connected service.
    owner.audioServiceBound = true;
    owner.refreshPlayer();
    Audio99362.isLoggingEnabled();

    if (owner.audioService.getState() == PlaybackState.Paused) {
      owner.startBlinking();
    }

    // Copy the current contents of the playlist
    if ((owner.playlist != null) && (owner.audioService != null)) {
      Playlist servicePlaylist = owner.audioService.getPlaylist();
      // A missing or empty service playlist receives the activity's playlist. Otherwise a
      // matching service playlist replaces the activity's, and differing playlists are left alone.
      if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
        // Copy Activity playlist to Service
        owner.audioService.setPlaylist(owner.playlist);
        owner.audioService.refreshPlaylist();
        owner.audioService.setAutoResume(Audio99362.getAutoResume());
      }
      else if (owner.playlist.matches(servicePlaylist)) {
        // Load playlist contents used by Service into Activity.
        owner.playlist = servicePlaylist;
        owner.audioService.refreshPlaylist();
        owner.audioService.setAutoResume(Audio99362.getAutoResume());
        Audio99362.getAutoResume();

        PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
        if (adapter != null) {
          // The adapter gets the same playlist object the activity now holds.
          adapter.setPlaylist(servicePlaylist);
        }
      }
      Audio99362.getAutoResume();

      // A pending auto-play runs only after the playlists are in sync, and only when the activity
      // has a playlist.
      if (owner.pendingAutoPlay) {
        owner.playFirstTrack();
        owner.clearPendingAutoPlay();
      }
    }

    owner.updateControls();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    // Only the flag is cleared; the service reference stays set.
    owner.audioServiceBound = false;
  }
}
