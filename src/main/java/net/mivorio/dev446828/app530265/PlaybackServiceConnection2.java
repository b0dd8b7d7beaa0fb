/*
 * Connects the owner to the playback service and syncs their playlists. On connect it stores the
 * service, runs the owner's bound hook, and starts the time blink if playback is paused. It then
 * either adopts the service's playlist or hands the owner's list to the service, plays the first
 * track if one was requested, and updates the indicators. Disconnect only clears the bound flag.
 */
package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection
{
  final Audio99357 owner;

  PlaybackServiceConnection2(Audio99357 owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder serviceBinder)
  {
    this.owner.audioService = ((AudioService)((ServiceBinder)serviceBinder).getService());
    this.owner.serviceBound = true;
    this.owner.onPlaybackServiceBound();
    if (this.owner.audioService.getState() == PlaybackState.Paused)
      this.owner.startTimeBlink();
    if ((this.owner.playlist != null) && (this.owner.audioService != null))
    {
      Playlist servicePlaylist = this.owner.audioService.getPlaylist();
      // An empty or absent service playlist receives the owner's list; a non-empty one with
      // different tracks is left in place, and neither side changes.
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // Adopt the service's playlist instance when it holds the same tracks
        if (this.owner.playlist.matches(servicePlaylist))
        {
          this.owner.playlist = servicePlaylist;
          this.owner.audioService.refreshPlaylist();
          this.owner.audioService.setAutoResume(false);
          PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.owner.getListAdapter();
          if (playlistAdapter != null)
            playlistAdapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        this.owner.audioService.setPlaylist(this.owner.playlist);
        this.owner.audioService.refreshPlaylist();
        this.owner.audioService.setAutoResume(false);
      }
      // autoPlayOnConnect is a one-shot request that is cleared after the first connect that sees
      // a playlist, so a later reconnect does not start playback again.
      if (this.owner.autoPlayOnConnect)
      {
        this.owner.playFirstTrack();
        this.owner.autoPlayOnConnect = false;
      }
    }
    this.owner.updateIndicators();
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentName)
  {
    this.owner.serviceBound = false;
  }
}
