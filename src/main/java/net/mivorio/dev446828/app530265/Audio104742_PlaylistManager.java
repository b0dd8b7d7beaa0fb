/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome by broadcast. onHandleIntent dispatches on the action. loadPlaylist and
 * savePlaylist do the file work through a PlaylistFile kept in storage, while EXPAND builds a new
 * list with a PlaylistExpander from string-array resources. The working list sits in the static
 * currentPlaylist: LOAD and EXPAND replace it on success, and SAVE and EXPAND read it. Each step
 * persists its status through setStatus so that readStatus and its helpers can see it. CANCEL is
 * served at once in onStartCommand through the volatile fields.
 */
package net.mivorio.dev446828.app530265;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio104742_PlaylistManager extends IntentService {
	
	//action strings for Service intents
	private static final String ACTION_LOAD   = "net.mivorio.dev446828.app530265.Audio104742.PlaylistManager.action.LOAD";
	/**
	 * Unlike the other three actions, this one is matched in onStartCommand, not in
	 * onHandleIntent.
	 */
	private static final String ACTION_CANCEL = "net.mivorio.dev446828.app530265.Audio104742.PlaylistManager.action.CANCEL";
	private static final String ACTION_EXPAND = "net.mivorio.dev446828.app530265.Audio104742.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE   = "net.mivorio.dev446828.app530265.Audio104742.PlaylistManager.action.SAVE"; 

	//action strings for Broadcast Intents
	private static final String BROADCAST_PLAYLIST_LOADED      = "net.mivorio.dev446828.app530265.Audio104742.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED  = "net.mivorio.dev446828.app530265.Audio104742.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED    = "net.mivorio.dev446828.app530265.Audio104742.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED       = "net.mivorio.dev446828.app530265.Audio104742.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Sent by broadcastError for cancellations, a missing filename, failed expansions and failed
	 * saves; a LOAD that ends with no list sends PLAYLIST_NOT_LOADED instead.
	 */
	private static final String BROADCAST_ERROR             	= "net.mivorio.dev446828.app530265.Audio104742.PlaylistManager.broadcast.ERROR";
	
	//extra keys for Service intents
	private static final String EXTRA_PARAM_FILENAME                 = "net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME";
	/**
	 * Value is in milliseconds; zero or a negative value turns off the age check in loadPlaylist.
	 */
	private static final String EXTRA_PARAM_MAX_AGE_MILLISECS        = "net.mivorio.dev446828.app530265.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * Read only by EXPAND; when true, the expanded list is also written to the file named by
	 * EXTRA_PARAM_FILENAME.
	 */
	private static final String EXTRA_PARAM_SAVE_AFTER_EXPANDING     = "net.mivorio.dev446828.app530265.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * These four carry resource IDs of string arrays that EXPAND passes side by side to
	 * PlaylistExpander.addTracks; a missing extra reads as 0.
	 */
	private static final String EXTRA_PARAM_FILES_RES_ID             = "net.mivorio.dev446828.app530265.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_PARAM_TITLES_RES_ID            = "net.mivorio.dev446828.app530265.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_PARAM_DESCRIPTIONS_RES_ID      = "net.mivorio.dev446828.app530265.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_PARAM_TRACK_TYPES_RES_ID		= "net.mivorio.dev446828.app530265.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	//extra keys for Broadcast Intents
	private static final String EXTRA_STATUS            			  = "net.mivorio.dev446828.app530265.PlaylistManager.extra.STATUS";
	/**
	 * Sent with PLAYLIST_EXPANDED and with expansion errors when a current list existed.
	 */
	private static final String EXTRA_PLAYLIST_ID					  = "net.mivorio.dev446828.app530265.PlaylistManager.extra.PLAYLIST_ID";

	//default maximum age of a loaded playlist & shared preferences holding the status
	private static final long   MILLISECS_PER_DAY                     = 86400000;
	/**
	 * The status lives in this preference file under SHARED_PREF_STATUS_KEY, so code holding any
	 * ContextWrapper can read it without a reference to the service.
	 */
	private static final String SHARED_PREFERENCES_NAME               = "net.mivorio.dev446828.app530265.Audio104742.PlaylistManager";
	private static final String SHARED_PREF_STATUS_KEY                = "STATUS";
	
	/**
	 * Replaced by the worker thread in loadPlaylist and savePlaylist and read on the main thread
	 * by onStartCommand and onDestroy to cancel the current read or write; volatile makes each new
	 * reference visible across the two threads.
	 */
	private volatile PlaylistFile           storage;
	/**
	 * Set during EXPAND on the worker thread so that the main thread can cancel a build in
	 * progress.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent on the main thread and read by onHandleIntent after each long step;
	 * nothing in this class resets it.
	 */
	private volatile boolean                                  cancelled;
	/**
	 * Holds the last value passed to setStatus. The NOT_LOADED and error broadcasts read it for
	 * EXTRA_STATUS, and onDestroy reads it to spare a save in progress.
	 */
	private volatile PlaylistStatus                               status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so it outlives any one service instance and is shared with package code through the
	 * accessors below.
	 */
	private static volatile Playlist currentPlaylist;
	
	
	//package methods for getting/setting static variable currentPlaylist
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Lets other code supply the list that a later EXPAND or SAVE works on.
	 */
	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}
	
	
	//package methods for checking current status of Playlist Manager
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Opens the same preference file that setStatus writes; if no status was ever written, the
		// result is UNKNOWN.
		SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains(SHARED_PREF_STATUS_KEY)) {
			// Enum.valueOf throws IllegalArgumentException if the stored text is not a
			// PlaylistStatus name; the default argument is not reached because contains was
			// checked first.
			return PlaylistStatus.valueOf(sharedPrefs.getString(SHARED_PREF_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
		} else {
			return PlaylistStatus.UNKNOWN;
		}
	}
	
	/**
	 * True only when the last persisted status is LOADING or EXPANDING.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus managerStatus = readStatus(context);
		if (managerStatus != PlaylistStatus.LOADING && managerStatus != PlaylistStatus.EXPANDING) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * True only when the last persisted status is SAVING or EXPANDING.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus managerStatus = readStatus(context);
		if (managerStatus != PlaylistStatus.SAVING && managerStatus != PlaylistStatus.EXPANDING) {
			return false;
		}
		
		return true;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus managerStatus = readStatus(context);
		if (managerStatus != PlaylistStatus.EXPANDING) {
			return false;
		}
		
		return true;
	}
	
	
	//Constructor required by Android
	public Audio104742_PlaylistManager() {
		// The name passed to super names the worker thread that IntentService creates.
		super("Audio104742_PlaylistManager");
	}
	
    
	@Override
	public void onCreate() {
		super.onCreate();
	}
		

	@Override
	public void onDestroy() {
		//a save in progress is not cancelled
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
			storage.state = TaskState.CANCELLED;
		}
		
		// Only an expander that is still pending or running is cancelled, so a finished one keeps
		// its final state.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();		
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//the ACTION_CANCEL intent must be served in onStartCommand(..) rather
		//than in onHandleIntent(..), because otherwise it is queued up behind the
		//main task it is intended to cancel. It sets the cancelled flag, which is
		//read later by onHandleIntent(..), and cancels the running tasks.
		
		if (intent != null) {
			String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (storage != null) storage.state = TaskState.CANCELLED;
				if (expander != null) expander.cancel();
				// Asks the system to stop the service once the current intent is done with.
				stopSelf();
			}
		}
		
		// The super call still queues the CANCEL intent; onHandleIntent later receives it and does
		// nothing, because no branch matches it.
		return super.onStartCommand(intent, flags, startId);
	}

	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action  = intent.getAction();
			
			if (ACTION_LOAD.equals(action)) {
				// Persisting LOADING first lets isLoadingOrExpanding report the request while the
				// file is read.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
				// Defaults to one day: 24 × 60 × 60 × 1000 = 86400000 ms.
				final long   maxAge   = intent.getLongExtra(EXTRA_PARAM_MAX_AGE_MILLISECS, MILLISECS_PER_DAY);
				
				if (filename != null && !"".equals(filename)) {
					final Playlist loaded = loadPlaylist(filename, maxAge);
					
					// Checked after the read returns, so a cancel that arrives mid-read discards
					// any list that was read and overwrites the status loadPlaylist set, e.g.
					// FRESH, with CANCELLED_LOADING.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} 
					else {
						if (loaded != null) {
							if (loaded != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The list becomes current only here, after the cancel check; the
								// status stays as loadPlaylist left it.
								currentPlaylist = loaded;
								broadcastIntent.putExtra(EXTRA_PARAM_FILENAME, filename);
								sendBroadcast(broadcastIntent);
							}
						} 
						else {
							// Reached whenever loadPlaylist returned null, e.g. STALE or
							// NOT_FOUND; EXTRA_STATUS lets the receiver tell which.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_PARAM_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
				}
				else {
					// For a null filename, broadcastError adds no filename extra; an empty one is
					// sent as is.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} 

			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// The local copy keeps one list for the whole expansion, even if
				// setCurrentPlaylist runs on another thread meanwhile.
				Playlist oldList = currentPlaylist;
				
				if (oldList != null) {
					String listID = oldList.getId();
					
					// A missing extra reads as 0, which is not a valid resource ID, so
					// getStringArray below throws Resources.NotFoundException; callers must supply
					// all four IDs.
					final int    resFilenames         = intent.getIntExtra(EXTRA_PARAM_FILES_RES_ID, 0);
					final int    resTitles            = intent.getIntExtra(EXTRA_PARAM_TITLES_RES_ID, 0);
					final int    resDescrs            = intent.getIntExtra(EXTRA_PARAM_DESCRIPTIONS_RES_ID, 0);
					final int    resTypes             = intent.getIntExtra(EXTRA_PARAM_TRACK_TYPES_RES_ID, 0);
					final String filename             = intent.getStringExtra(EXTRA_PARAM_FILENAME);
					// A null filename passes this test, because "".equals(null) is false. The flag
					// can then be true, and savePlaylist rejects the null name with ERROR_SAVING.
					final boolean goingToSaveExpanded = !"".equals(filename) && intent.getBooleanExtra(EXTRA_PARAM_SAVE_AFTER_EXPANDING, false); 
					
					Playlist expanded = null;
									
					if (cancelled) {
						// Reported as CANCELLED_EXPANDING below.
					} 
					else if (oldList != null) {
						Resources resources = getResources();
						
						if (resources != null) {
							// Stored in the field before build() runs so that onStartCommand or
							// onDestroy can cancel it from the main thread.
							expander = new PlaylistExpander(oldList.getId(), oldList.getName()); 
	                        
							if (expander != null) {
								final String[] filenames    = resources.getStringArray(resFilenames);
								final String[] trackTitles  = resources.getStringArray(resTitles);
								final String[] descriptions = resources.getStringArray(resDescrs);
								final String[] trackTypes   = resources.getStringArray(resTypes);
								
								// Copies the old list's current index, play order, repeat mode and
								// playback position into the builder, then adds the resource
								// tracks before building.
								expanded = expander.setCurrentTrackIndex(oldList.getCurrentIndex())
												   .setPlayOrder(oldList.getPlayOrder())
												   .setRepeatMode(oldList.getRepeatMode())
												   .setPlaybackPosition(oldList.getPlaybackPosition())
												   .addTracks(filenames, trackTitles, descriptions, trackTypes)
												   .build();
							}
						}
					}
					
					// Checked after build() so that a cancel arriving during expansion wins over a
					// list that was built; && binds tighter than ||.
					if (cancelled || expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, listID);
					} 
					else if (expanded != null) {
						// EXPANDED is persisted and broadcast before any save, so receivers get
						// the new list even if the save then fails.
						setStatus(PlaylistStatus.EXPANDED);
						
						if (expanded != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expanded;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
							sendBroadcast(broadcastIntent);
						}
						
						// The save moves the status on to SAVING and then to SAVED or
						// ERROR_SAVING, so after this path the persisted status is a save status.
						if (goingToSaveExpanded) {
							savePlaylist(expanded, filename);
						} 
					}
					else {
						// Reached when build() returned null or getResources() gave null.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, listID);			
					}
				}
				else {
					// With no current list there is nothing to expand, and no ID is available for
					// the error broadcast.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				
				final String     filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
				// Saves whichever list is current when the request is handled, not when it was
				// sent.
				final Playlist playlist = currentPlaylist;
				savePlaylist(playlist, filename);
			}
			
			//the CANCEL request is handled by onStartCommand(..)
			
		}  //if (intent != null)
	}  //protected void onHandleIntent(Intent intent)
	
	
	/**
	 * Returns a playlist only when the header reads as fresh; otherwise returns null. Status ends
	 * as FRESH, STALE, NOT_FOUND or ERROR_LOADING (also when the header read fails without an
	 * exception), or stays as it was when the header read is cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		
		// Published to the field before reading so that a CANCEL can mark this reader.
		storage = new PlaylistFile();
		
		if (storage != null) {
			long millisNow = 0;
			
			try {
				// Taken before the read, so the time the read takes does not add to the age.
				millisNow = System.currentTimeMillis();
				storage.read(this, filename);
				
				if (!storage.isCancelled() && !storage.isFailed()) {
					// For example, now 100000000 and timestamp 10000000 give an age of 90000000,
					// which is above the one-day default of 86400000, so the result is STALE.
					long age = millisNow - storage.timestamp;
					
					// A timestamp in the future gives a negative age and also counts as stale. A
					// maxAge of 0 or less skips both checks and accepts any age.
					if (maxAge > 0 && (age < 0 || age > maxAge)) { 
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = storage.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (storage.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fne) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	
	/**
	 * Writes the list through a new PlaylistFile and broadcasts SAVED. A null list, a null or
	 * empty filename, or an IOException from write leads instead to ERROR_SAVING and an error
	 * broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			// SAVING is set before storage is replaced, so onDestroy leaves this write alone.
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistFile(playlist);
			
			if (storage == null) {
				return;
			}
			
			try {
				storage.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_PARAM_FILENAME, filename);
				sendBroadcast(broadcastIntent);
				// Returning here skips the error path below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
				//fall through to broadcast error below
			}
		}  //if (playlist != null... etc)
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);				
	}
				
	
	private void setStatus(PlaylistStatus newStatus) {
		//the status is also stored in shared preferences, where readStatus(..) reads it
		
		status = newStatus;
		
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editPrefs = prefs.edit();
			if (editPrefs != null) {
				editPrefs.putString(SHARED_PREF_STATUS_KEY, newStatus.name());
				// commit() writes synchronously, so the status is stored before any broadcast that
				// follows a setStatus call.
				editPrefs.commit();
			}
		}
	}
	
	
	
	/**
	 * Reads the status field, so callers set the status first. The filename and list ID extras are
	 * added only when they are not null.
	 */
	private void broadcastError(String filename, String listID) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_PARAM_FILENAME, filename);
		}
		if (listID != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, listID);
		}
		sendBroadcast(broadcastIntent);
	}
	
}  //class Audio104742_PlaylistManager
