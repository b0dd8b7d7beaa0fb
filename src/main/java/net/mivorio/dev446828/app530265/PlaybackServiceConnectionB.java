/*
 * Connects the player to the playback service and syncs their playlists. On connect it stores the
 * service, runs the player's bound hook, and starts the time blink if playback is paused. It then
 * either adopts the service's playlist or hands the player's list to the service, plays the first
 * track if one was requested, and updates the indicators. Disconnect only clears the bound flag.
 */
package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionB implements ServiceConnection
{
  final Audio99358 player;

  PlaybackServiceConnectionB(Audio99358 player)
  {
    this.player = player;
  }

  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder serviceBinder)
  {
    this.player.audioService = ((AudioService)((ServiceBinder)serviceBinder).getService());
    this.player.serviceBound = true;
    this.player.onPlaybackServiceBound();
    if (this.player.audioService.getState() == PlaybackState.Paused)
      this.player.startTimeBlink();
    if ((this.player.playlist != null) && (this.player.audioService != null))
    {
      Playlist servicePlaylist = this.player.audioService.getPlaylist();
      // An empty or absent service playlist receives the player's list; a non-empty one with
      // different tracks is left in place, and neither side changes.
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // Adopt the service's playlist instance when it holds the same tracks
        if (this.player.playlist.matches(servicePlaylist))
        {
          this.player.playlist = servicePlaylist;
          this.player.audioService.refreshPlaylist();
          this.player.audioService.setAutoResume(false);
          PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.player.getListAdapter();
          if (playlistAdapter != null)
            playlistAdapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        this.player.audioService.setPlaylist(this.player.playlist);
        this.player.audioService.refreshPlaylist();
        this.player.audioService.setAutoResume(false);
      }
      // autoPlayOnConnect is a one-shot request that is cleared after the first connect that sees
      // a playlist, so a later reconnect does not start playback again.
      if (this.player.autoPlayOnConnect)
      {
        this.player.playFirstTrack();
        this.player.autoPlayOnConnect = false;
      }
    }
    this.player.updateIndicators();
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentName)
  {
    this.player.serviceBound = false;
  }
}
