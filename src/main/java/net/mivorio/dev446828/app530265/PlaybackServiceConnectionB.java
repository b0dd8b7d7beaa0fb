package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds this player to the playback service and reconciles the two playlists so both ends share
 * one instance where possible.
 */
final class PlaybackServiceConnectionB implements ServiceConnection
{
  final Audio99358 player;

  PlaybackServiceConnectionB(Audio99358 paramAudio99358)
  {
    this.player = paramAudio99358;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder must be a ServiceBinder wrapping an AudioService; any other binder throws
    // ClassCastException here.
    this.player.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.player.serviceBound = true;
    this.player.onPlaybackServiceBound();
    Audio99358.access$4000();
    if (this.player.audioService.getState() == PlaybackState.Paused)
      Audio99358.access$6800(this.player);
    // Nothing is reconciled when this player has no playlist of its own.
    if ((this.player.playlist != null) && (this.player.audioService != null))
    {
      Playlist localPlaylist = this.player.audioService.getPlaylist();
      // A non-empty service playlist from a different source is left alone, and the player keeps
      // its own.
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        // Adopt the service's playlist instance when it holds the same tracks
        if (this.player.playlist.hasSameSource(localPlaylist))
        {
          this.player.playlist = localPlaylist;
          this.player.audioService.syncPlaylist();
          this.player.audioService.setPlaybackOptions(Audio99358.access$4800());
          Audio99358.access$4800();
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.player.getListAdapter();
          if (localPlaylistAdapter != null)
            localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      else
      {
        // The service holds no tracks, so it takes the player's playlist.
        this.player.audioService.setPlaylist(this.player.playlist);
        this.player.audioService.syncPlaylist();
        this.player.audioService.setPlaybackOptions(Audio99358.access$4800());
      }
      Audio99358.access$4800();
      if (this.player.autoPlayOnConnect)
      {
        Audio99358.access$7600(this.player);
        Audio99358.access$7700(this.player);
      }
    }
    Audio99358.access$7100(this.player);
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // Only the flag is cleared; audioService still holds the last reference.
    this.player.serviceBound = false;
  }
}
