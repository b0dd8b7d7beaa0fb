/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. The current status is kept in an instance field and
 * copied to a private SharedPreferences entry under "STATUS", so static helpers such as
 * isExpanding can read it from any context. A loaded or expanded playlist goes into the static
 * currentPlaylist, which callers share through getCurrentPlaylist and setCurrentPlaylist. EXPAND
 * and SAVE read that field, so a LOAD or a setCurrentPlaylist call has to come before them. CANCEL
 * is acted on in onStartCommand, on the main thread, while a job may still be running.
 */
package net.mivorio.dev446828.app530265;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio99139_PlaylistManager extends IntentService {
	/**
	 * The file task for the latest load or save, replaced on each one, so that onDestroy and a
	 * CANCEL mark whichever task is active.
	 */
	private volatile PlaylistFile playlistFile;
	private volatile PlaylistExpander expander;
	/**
	 * Set by a CANCEL in onStartCommand and checked by the worker after each load or expand; it is
	 * never set back to false in this instance.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so the playlist outlives this service instance, which IntentService stops once its
	 * queue is empty.
	 */
	private static volatile Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	// Load a playlist from a file.
	// The playlist is marked as stale (not loaded) if it is more than maxAge ms old,
	// unless maxAge <= 0, in which case the file is loaded regardless of age.
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		playlistFile = new PlaylistFile();		
		if (playlistFile != null) {
			try {
				// The time is taken before the read, so the time spent reading does not add to the
				// file's age.
				long now = System.currentTimeMillis();
				playlistFile.read(this, filename);
				// A cancelled read returns null without setting a new status, so the status
				// stays as the caller left it; a failed one sets ERROR_LOADING.
				if (!(playlistFile.isCancelled() || playlistFile.isFailed())) {
					long age = now - playlistFile.timestamp;
					// With the default maxAge of one day (86,400,000 ms), a file written
					// 90,000,000 ms ago is STALE. A timestamp in the future gives a negative age
					// and is also STALE. With maxAge 0 the file is loaded at any age.
					if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = playlistFile.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				// A missing file is reported apart from other I/O errors, so receivers can tell
				// NOT_FOUND from ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} 
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}	
		}		
		return playlist;
	}
	
	/**
	 * Returns UNKNOWN until setStatus has stored a value. valueOf throws if the stored string is
	 * not a PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences("net.mivorio.dev446828.app530265.Audio99139.PlaylistManager", Context.MODE_PRIVATE);
		if ((prefs != null) && (prefs.contains("STATUS"))) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}	

	// Send a broadcast with the current status and optional filename and playlist id
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("net.mivorio.dev446828.app530265.Audio99139.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);		
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}	
	
	// Save a playlist to a file.
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null filename or an empty filename skips the write and ends in
		// ERROR_SAVING.
		if ((playlist != null) && (filename != null) && (!("".equals(filename)))) {				
			// Set again here because the EXPAND path calls this method while the status is
			// EXPANDED.
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistFile(playlist);
			if (playlistFile == null) {
				return;
			}
			try {
				playlistFile.write(this, filename);	
				// SAVED is only set after write returns without throwing.
				setStatus(PlaylistStatus.SAVED);

				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("net.mivorio.dev446828.app530265.Audio99139.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent);	
				return;
			} 
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached when the arguments are rejected or when write threw an IOException.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);		
	}
	
	/**
	 * Both the field and the preference are updated. commit writes synchronously, so a getStatus
	 * call made right after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("net.mivorio.dev446828.app530265.Audio99139.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}		
	}
	
	public Audio99139_PlaylistManager() {
		super("Audio99139_PlaylistManager");
	}

	/**
	 * Reads the stored status, not the field, so it works from any component without an instance
	 * of this service.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}	
	
	@Override
	public void onDestroy() {
		// While SAVING, the file task is left alone so that a write in progress is not marked
		// cancelled. A load in progress is cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null) {
				if (playlistFile.isPending() || playlistFile.isRunning()) {
					playlistFile.state = TaskState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// LOAD needs a non-empty FILENAME extra. MAX_AGE_MILLISECS defaults to one day.
			if ("net.mivorio.dev446828.app530265.Audio99139.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME");
				long maxAge = intent.getLongExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				if ((filename != null) && (!"".equals(filename))) {
					Playlist playlist = loadPlaylist(filename, maxAge);						
					// Any one of three things counts as a cancel: the service-wide flag, a
					// cancelled file task, or the expander left from an earlier EXPAND being
					// cancelled.
					if (cancelled || 
							((playlistFile != null) && playlistFile.isCancelled()) || 
							((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING); 
						broadcastError(filename, null);
					}
					else {
						if (playlist != null) {
							// Broadcast intent - playlist loaded
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("net.mivorio.dev446828.app530265.Audio99139.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is set before the broadcast, so a receiver that
								// calls getCurrentPlaylist gets the new playlist.
								currentPlaylist = playlist;
								broadcastIntent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);	
							}						
						}
						else {
							// Broadcast intent - playlist not loaded
							Intent broadcastIntent = new Intent();
							// The status extra says why the playlist was not loaded: STALE,
							// NOT_FOUND or ERROR_LOADING.
							broadcastIntent.setAction("net.mivorio.dev446828.app530265.Audio99139.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);	
						}
					}
				}
				else {
					// error - file not specified
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ("net.mivorio.dev446828.app530265.Audio99139.PlaylistManager.action.EXPAND".equals(action)) {
				// EXPAND builds a new playlist from the current one plus tracks taken from four
				// string-array resources named by ID extras.
				setStatus(PlaylistStatus.EXPANDING);
				// The static field is read once, so a setCurrentPlaylist call during expansion
				// does not change the template.
				Playlist templatePlaylist = currentPlaylist;
				Playlist expandedPlaylist = null;
				if (templatePlaylist != null) {
					String playlistId = templatePlaylist.getId();
					// Each ID defaults to 0, and getStringArray throws Resources.NotFoundException
					// for an ID that is not a string-array resource, so all four extras are
					// required.
					int filesResourceId = intent.getIntExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResourceId = intent.getIntExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResourceId = intent.getIntExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResourceId = intent.getIntExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);	
					String filename = intent.getStringExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME");
					// A null FILENAME passes the empty-string test. If SAVE_AFTER_EXPANDING is
					// true, savePlaylist then rejects the null name and reports ERROR_SAVING.
					boolean saveAfterExpanding = (!("".equals(filename)) && intent.getBooleanExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					if (cancelled) {
						// Reported as CANCELLED_EXPANDING below.
					}
					else if (templatePlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(templatePlaylist.getId(), templatePlaylist.getName());
							if (expander != null) {
								String[] trackFiles = res.getStringArray(filesResourceId);
								String[] trackTitles = res.getStringArray(titlesResourceId);
								String[] trackDescriptions = res.getStringArray(descriptionsResourceId);
								String[] trackTypes = res.getStringArray(trackTypesResourceId);
								// The index, play order, repeat mode and playback position are
								// copied from the template, then the tracks are added from the
								// resource arrays before build.
								expandedPlaylist = expander.setCurrentTrackIndex(templatePlaylist.getCurrentIndex())
									.setPlayOrder(templatePlaylist.getPlayOrder())
									.setRepeatMode(templatePlaylist.getRepeatMode())
									.setPlaybackPosition(templatePlaylist.getPlaybackPosition())
									.addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes)
									.build();
							}
						}
					}
					// && binds tighter than ||, so this reads as cancelled || (expander != null &&
					// expander.isCancelled()).
					if (cancelled || (expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING); 
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("net.mivorio.dev446828.app530265.Audio99139.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The template is replaced only on success; on a cancel or an error,
							// currentPlaylist keeps the old playlist.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);	
						}	
						// With saving on, the status goes EXPANDED, then SAVING, then SAVED or
						// ERROR_SAVING, each with its own broadcast.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						// Error
						setStatus(PlaylistStatus.ERROR_EXPANDING); 
						broadcastError(null, playlistId);
					}
				}
				else {
					// Error
					setStatus(PlaylistStatus.ERROR_EXPANDING); 
					// No playlist was loaded or set, so there is neither a template nor an ID to
					// report.
					broadcastError(null, null);
				}
			}
			else if ("net.mivorio.dev446828.app530265.Audio99139.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever is current when this intent is handled, which may be the result
				// of an EXPAND queued before it.
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			}
			else if ("net.mivorio.dev446828.app530265.Audio99139.PlaylistManager.action.CANCEL".equals(action)) {	
				// Cancelling is handled in onStartCommand
			}
		}	
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("net.mivorio.dev446828.app530265.Audio99139.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf leads to onDestroy, which also cancels a pending or running expander.
				stopSelf();	
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}



}
