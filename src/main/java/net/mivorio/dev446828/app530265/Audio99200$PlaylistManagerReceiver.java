/*
 * Applies Audio99200_PlaylistManager's results to one Audio99200 activity. The manager passes the
 * playlist through its static getPlaylist slot, and the broadcast only says which step finished.
 * LOADED and EXPANDED install that playlist, reapply the saved shuffle and repeat modes, sync the
 * service, and redraw the list and indicators. NOT_LOADED starts an expansion, and an ERROR whose
 * status is ERROR_EXPANDING stops the refresh spinner.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio99200$PlaylistManagerReceiver
  extends BroadcastReceiver
{
  final Audio99200 activity;
  
  public Audio99200$PlaylistManagerReceiver(Audio99200 audio)
  {
    activity = audio;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // 1 means the service should also get the new playlist through setPlaylist and
    // refreshPlaylist.
    int updateService = 1;
    String action = intent.getAction();
    if ("net.mivorio.dev446828.app530265.Audio99200.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // The service is left alone when it is unbound or holds another non-null playlist. For
      // example, if it is playing a playlist that does not match this one, that playback is not
      // replaced. When updateService stays 1, audioService is known to be non-null at the later
      // call.
      if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null) && (!activity.audioService.getPlaylist().matches(activity.playlist)))) {
        updateService = 0;
      }
      // The modes are read from the preferences, so the user's current shuffle and repeat choice
      // overrides whatever the loaded file stored.
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder playOrder = activity.getPlaylistMode();
      Playlist loaded = Audio99200_PlaylistManager.getPlaylist();
      if (loaded != null)
      {
        activity.playlist = loaded;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playOrder);
        Audio99200.syncServicePlaylist(activity, activity.playlist);
        Audio99200.showPlaylist(activity, activity.getListView());
        Audio99200.updateIndicators(activity);
        // Only the loaded path saves here; the expand request already asks the manager to save
        // after expanding.
        activity.savePlaylist();
        if (updateService != 0)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshPlaylist();
        }
        Audio99200.isDebugPlaying();
        activity.updateSeekBar();
        Audio99200.isDebugSeek();
        // Restarts the time blink for a paused track, because the list rebuild above does not
        // restore it.
        if ((activity.audioService != null) && (activity.isPlayingPlaylist()) && (activity.audioService.getState() == PlaybackState.Paused)) {
          Audio99200.startTimeBlink(activity);
        }
        Audio99200.isDebugCache();
      }
    }
    else if ("net.mivorio.dev446828.app530265.Audio99200.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      activity.expandPlaylist();
    }
    else if ("net.mivorio.dev446828.app530265.Audio99200.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      if ((activity.audioService == null) || ((activity.audioService.getPlaylist() != null) && (!activity.audioService.getPlaylist().matches(activity.playlist)))) {
        updateService = 0;
      }
      RepeatMode repeatMode = activity.getRepeatMode();
      PlayOrder playOrder = activity.getPlaylistMode();
      Playlist expanded = Audio99200_PlaylistManager.getPlaylist();
      if (expanded != null)
      {
        activity.playlist = expanded;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlayOrder(playOrder);
        Audio99200.syncServicePlaylist(activity, activity.playlist);
        Audio99200.showPlaylist(activity, activity.getListView());
        Audio99200.updateIndicators(activity);
        if (updateService != 0)
        {
          activity.audioService.setPlaylist(activity.playlist);
          activity.audioService.refreshPlaylist();
        }
        Audio99200.isDebugCache();
      }
      // The spinner is hidden even when the manager returned no playlist.
      activity.hideRefreshProgress();
    }
    else if ((!"net.mivorio.dev446828.app530265.Audio99200.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) && ("net.mivorio.dev446828.app530265.Audio99200.PlaylistManager.broadcast.ERROR".equals(action)))
    {
      String status = intent.getStringExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.STATUS");
      if (status != null)
      {
        // valueOf throws on a status string that names no PlaylistStatus constant.
        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
        switch (playlistStatus)
        {
        case ERROR_EXPANDING: 
          activity.hideRefreshProgress();
          break;
        default: 
          break;
        }
      }
    }
  }
}
