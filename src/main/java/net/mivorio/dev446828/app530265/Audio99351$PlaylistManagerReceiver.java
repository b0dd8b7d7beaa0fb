/*
 * Applies the playlist manager service's results to the activity. LOADED and EXPANDED both fetch
 * the manager's current playlist, stamp it with the stored repeat mode and play order, make it the
 * activity's list, sync it with the player, and redraw the list and both mode icons. Only the
 * loaded path also saves the list and may restart the pause blink. NOT_LOADED starts an expansion
 * instead, and an ERROR_EXPANDING status hides the refresh spinner.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio99351$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio99351 activity;

	public Audio99351$PlaylistManagerReceiver(Audio99351 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
	    if ("net.mivorio.dev446828.app530265.Audio99351.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
	    {
	    	// Decided before activity.playlist is replaced: the list goes to the player only when
	    	// the player has none or already holds a list matching the activity's old one, so a
	    	// player busy with another list keeps it.
	    	boolean handToService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
	    	RepeatMode repeatMode = activity.getRepeatMode();
	    	PlayOrder playOrder = activity.getPlaylistMode();
	    	// The list arrives through the manager's static slot, not the intent; when it is null
	    	// the activity keeps its current list and nothing else on this path runs.
	    	Playlist playlist = Audio99351_PlaylistManager.getCurrentPlaylist();
	    	if (playlist != null)
	    	{
		    	activity.playlist = playlist;
	        	activity.playlist.setRepeatMode(repeatMode);
	        	activity.playlist.setPlayOrder(playOrder);
	        	activity.syncPlaylistWithService(activity.playlist);
	        	activity.refreshListAdapter(activity.getListView());
	            activity.updateShuffleIcon(activity.getPlaylistMode());
	            activity.updateRepeatIcon(activity.getRepeatMode());
	        	// After a load the list is written back with the modes just applied.
	        	activity.savePlaylist();
	        	if (handToService)
	        	{
	        		activity.audioService.setPlaylist(activity.playlist);
	        		activity.audioService.refreshPlaylist();
	        	}
	        	activity.updateSeekBar();
	            // If the player was left paused on this list, the time label resumes blinking as a
	            // Paused broadcast would make it.
	            if (activity.audioService != null && activity.isPlayingPlaylist())
	            {
	            	if (activity.audioService.getState() == PlaybackState.Paused)
	            	{
            			if (activity.progressTicker != null)
            				activity.progressTicker.start();
	            	}
	            }
	    	}
	    }
	    else if ("net.mivorio.dev446828.app530265.Audio99351.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
	    {
	    	// No saved list could be loaded, so expandPlaylist builds a new one and asks the
	    	// manager to fill it from the page's resource arrays.
	    	activity.expandPlaylist();
	    }
	    else if ("net.mivorio.dev446828.app530265.Audio99351.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
	    {
	    	boolean handToService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
	    	RepeatMode repeatMode = activity.getRepeatMode();
	    	PlayOrder playOrder = activity.getPlaylistMode();
	    	Playlist playlist = Audio99351_PlaylistManager.getCurrentPlaylist();
	    	if (playlist != null)
	    	{
		    	activity.playlist = playlist;
	        	activity.playlist.setRepeatMode(repeatMode);
	        	activity.playlist.setPlayOrder(playOrder);
	        	activity.syncPlaylistWithService(activity.playlist);
	        	activity.refreshListAdapter(activity.getListView());
	            activity.updateShuffleIcon(activity.getPlaylistMode());
	            activity.updateRepeatIcon(activity.getRepeatMode());
	        	if (handToService)
	        	{
	        		activity.audioService.setPlaylist(activity.playlist);
	        		activity.audioService.refreshPlaylist();
	        	}
	    	}
	    	// Hidden whether or not a list came back, so the spinner stops once the expansion
	    	// reports.
	    	activity.hideRefreshProgress();
	    }
	    else if ("net.mivorio.dev446828.app530265.Audio99351.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
	    {
	    }
	    else if ("net.mivorio.dev446828.app530265.Audio99351.PlaylistManager.broadcast.ERROR".equals(action))
	    {
	    	String statusName = intent.getStringExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.STATUS");
	    	if (statusName != null)
	    	{
	    		// valueOf throws for a name that is not a PlaylistStatus; of the statuses, only
	    		// ERROR_EXPANDING has an effect here.
	    		PlaylistStatus status = PlaylistStatus.valueOf(statusName);
	    		switch (status)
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
