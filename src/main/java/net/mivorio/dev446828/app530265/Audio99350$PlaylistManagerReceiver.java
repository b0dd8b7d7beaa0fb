/*
 * Reacts to the playlist manager's broadcasts for this activity. A loaded or expanded playlist is
 * taken from the manager's static holder, given the stored modes, installed in the list and, when
 * allowed, in the service. A missing saved playlist triggers an expansion. PLAYLIST_SAVED is
 * registered in onStart but matches no branch here.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists loaded or expanded by the playlist manager to the activity and, where allowed,
 * to the service.
 */
public class Audio99350$PlaylistManagerReceiver
  extends BroadcastReceiver
{
  private static final String BROADCAST = "net.mivorio.dev446828.app530265.Audio99350.PlaylistManager.broadcast.";
  final Audio99350 activity;

  public Audio99350$PlaylistManagerReceiver(Audio99350 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    boolean loaded = (BROADCAST + "PLAYLIST_LOADED").equals(action);
    if ((loaded) || ((BROADCAST + "PLAYLIST_EXPANDED").equals(action)))
    {
      // Decided before the playlist is replaced: the service gets the new one only if it holds no
      // playlist or one matching the old one.
      boolean updateService = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || (activity.audioService.getPlaylist().matches(activity.playlist)));
      // The playlist comes from the manager's static getter, not from the intent. A null result
      // skips every update, but after an expansion it still reaches the line that hides the
      // spinner.
      Playlist playlist = Audio99350_PlaylistManager.getPlaylist();
      if (playlist != null)
      {
        // The stored repeat and shuffle modes override the ones the playlist carried.
        playlist.setRepeatMode(activity.getRepeatMode());
        playlist.setPlayOrder(activity.getPlaylistMode());
        activity.playlist = playlist;
        // syncServicePlaylist may already change the service's playlist. The second hand-over
        // below still uses the flag computed before either change.
        activity.syncServicePlaylist(playlist);
        activity.populateList(activity.getListView());
        Audio99350.updateControls(activity);
        // Only a loaded playlist is saved back here. expandPlaylist already sent its request with
        // SAVE_AFTER_EXPANDING.
        if (loaded) {
          activity.savePlaylist();
        }
        if (updateService)
        {
          activity.audioService.setPlaylist(playlist);
          activity.audioService.refreshPlaylist();
        }
        if (loaded)
        {
          activity.updateSeekBar();
          if ((activity.isPlayingPlaylist()) && (activity.audioService.getState() == PlaybackState.Paused)) {
            Audio99350.startTimeBlink(activity);
          }
        }
      }
      // Every expansion result hides the spinner that expandPlaylist started, including a null
      // playlist.
      if (!loaded) {
        activity.hideRefreshProgress();
      }
    }
    else if ((BROADCAST + "PLAYLIST_NOT_LOADED").equals(action))
    {
      // With no saved playlist, it is built again from the resource arrays.
      activity.expandPlaylist();
    }
    else if ((BROADCAST + "ERROR").equals(action))
    {
      // Only a failed expansion stops the spinner.
      if (PlaylistStatus.ERROR_EXPANDING.name().equals(intent.getStringExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.STATUS"))) {
        activity.hideRefreshProgress();
      }
    }
  }
}
