/*
 * Binds the activity to the playback service. On connection it stores the service, marks it bound
 * and refreshes the player state. It then reconciles the activity's playlist with the one the
 * service holds, and updates the UI last. A non-empty service playlist that matches replaces the
 * activity's own. A missing or empty one is filled from the activity. Disconnection only clears
 * the bound flag; the service reference stays set.
 */
package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection
{
   final Audio104742 activity;

   AudioServiceConnection3(Audio104742 activity)
   {
      this.activity = activity;
   }

   public final void onServiceConnected(ComponentName className, IBinder binder)
   {
      AudioService service = (AudioService)((ServiceBinder)binder).getService();
      activity.audioService = service;
      activity.audioServiceBound = true;
      activity.refreshPlayerState();

      Audio104742.isDebugEnabled();
      // A service that is already paused is reported to the activity before the playlist is
      // reconciled.
      if (activity.audioService.getState() == PlaybackState.Paused)
         activity.onPlaybackPaused();

      if ((activity.playlist != null) && (activity.audioService != null)) {
         Playlist servicePlaylist = activity.audioService.getPlaylist();
         if (servicePlaylist != null && servicePlaylist.size() != 0) {
            // A non-empty service playlist that does not match is left alone, and neither side's
            // playlist changes.
            if (activity.playlist.matches(servicePlaylist)) {
               activity.playlist = servicePlaylist;
               activity.audioService.refreshPlaylist();
               activity.audioService.setAutoResume(false);
               Audio104742.isLoggingEnabled();
               PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
               if (adapter != null) {
                  adapter.setPlaylist(servicePlaylist);
               }
            }
         } else {
            // The service has no playlist or an empty one, so it takes the activity's.
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refreshPlaylist();
            activity.audioService.setAutoResume(false);
         }

         Audio104742.isLoggingEnabled();
         // Playback requested before the binding completed is started here. The request is then
         // cleared so it runs only once.
         if (activity.pendingPlayback) {
            activity.startPendingPlayback();
            activity.clearPendingPlayback();
         }
      }

      activity.updateUiState();
   }

   public final void onServiceDisconnected(ComponentName className)
   {
      activity.audioServiceBound = false;
   }
}
