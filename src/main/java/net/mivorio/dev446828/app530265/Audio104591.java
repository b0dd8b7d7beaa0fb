/*
 * Plays one playlist in a list screen whose controls drive AudioService by start intents, while
 * state is read from the bound service object. onCreate either builds the playlist at once from
 * resource arrays or asks the playlist manager to load or expand it; the manager answers by
 * broadcast and the receiver installs the list, syncs it to the service and rebinds the adapter.
 * Repeat and shuffle modes live in a shared preferences file and are read back on every access,
 * while scroll position and player state go to the activity's own preferences. Service and view
 * fields may be null outside the started window, so nearly every use is guarded.
 */
package net.mivorio.dev446828.app530265;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * List activity for one playlist with player controls. It binds to AudioService and
 * AudioCacheService between onStart and onStop and registers its four receivers in the same
 * window. Its playlist is either built directly from the Audio104591 resource arrays or loaded and
 * expanded through Audio104591_PlaylistManager, with results arriving as broadcasts.
 */
public class Audio104591 extends SherlockListActivity implements View.OnClickListener {
	private static final String TAG = "Audio104591";

	/**
	 * Static, so one checker serves every instance; onCreate asks it whether the home button acts
	 * as up.
	 */
	private static HomeUpChecker homeUpChecker = new HomeUpChecker();

	/**
	 * Looked up again by every refreshControls call and nulled by onStop; the receivers null-check
	 * it before moving the bar.
	 */
	SeekBar progressBar;

	/**
	 * The current time; it blinks while playback is paused.
	 */
	TextView blinkView;
	/**
	 * These views are found by their setters on first use and then cached. playTrackAtIndex and
	 * onStop null trackTitleView so that it is looked up again.
	 */
	private TextView timeTotalView;
	private TextView trackTitleView;

	private ImageButton playButton;
	private ImageButton pauseButton;

	private Audio104591$AudioServiceReceiver audioServiceReceiver;
	private Audio104591$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio104591$SetRingtoneReceiver setRingtoneReceiver;
	private Audio104591$AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * Null until built or delivered when the playlist is expandable; the manager receiver replaces
	 * the whole object on every load or expansion.
	 */
	Playlist playlist;

	/**
	 * Chooses between loading through the manager and building directly in onCreate, and gates the
	 * save in onStop and the reload in onRestart. It survives recreation through the saved state.
	 */
	private boolean playlistExpandable;
	/**
	 * Auto-play request: while set, the first track starts once the service and the list are
	 * ready; it is consumed once.
	 */
	boolean playOnConnect;

	private ImageView backgroundImage;

	/**
	 * Records a refresh-progress request made before refreshMenuItem existed; onCreateOptionsMenu
	 * applies it and hideRefreshProgress clears it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Keeps the refresh item in the options menu; set true only when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * ListView state carried from onRestoreInstanceState to onResume, where it is applied once and
	 * cleared.
	 */
	private Parcelable listState;
	/**
	 * Non-null only while the options menu has a refresh item; the progress spinner is shown as
	 * its action view.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * The running cache refresh; the cache connection drops it when the service goes away.
	 */
	CacheRefreshTask2 refreshTask;

	/**
	 * Content view of dialog 2, inflated once in onCreateDialog; onPrepareDialog fills its rows
	 * and onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog, saved only while it shows and reset to 0 by
	 * prepareInfoDialog.
	 */
	int infoScrollY;
	/**
	 * The detail strings fill the info dialog and are kept across recreation under the TrackInfo
	 * keys; a null or empty value hides that row.
	 */
	String detailTitle;
	String detailAlbum;
	String detailArtist;
	String detailYear;
	String detailComment;
	String detailDescription;
	/**
	 * Set by the context menu before showDialog(3) and read by onPrepareDialog to choose the
	 * lookup; saved across recreation while non-null.
	 */
	AudioItem pendingInfoItem;
	/**
	 * The running lookup, cancelled in onDestroy and cleared by onTrackLoaded and clearInfoTask.
	 */
	TrackInfoLoadTask infoTask;
	/**
	 * Declared volatile, so a write from any thread is seen by the next read; kept across
	 * recreation under LastBad7Html.
	 */
	volatile String errorUrl;
	/**
	 * Restored from ShowingTrackInfo; onPrepareDialog fills dialog 2 only while it is true, and a
	 * restore with it true loads the playlist with a maximum age of 0.
	 */
	boolean infoDialogShowing;

	/**
	 * Null before the audio connection completes and after onDestroy, so every use is guarded.
	 */
	AudioService audioService;
	/**
	 * onStart binds the cache service only while this is false, and onStop unbinds only while it
	 * is true.
	 */
	boolean cacheServiceBound;
	/**
	 * Null until connected; cacheFileExists and the cache context entries treat null as not bound.
	 */
	AudioCacheService cacheService;

	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it once and keeps any
	 * earlier value.
	 */
	int themeId = -1;
	/**
	 * Created once on first use by showToast and then reused.
	 */
	private Toast toast = null;

	/**
	 * Set once the connection completes. onStop unbinds while this or serviceBinding is true and
	 * clears both.
	 */
	boolean serviceBound = false;
	/**
	 * Set before every bindService call so onStart does not issue a second bind while one is still
	 * pending.
	 */
	private boolean serviceBinding = false;
	/**
	 * The title last given to setTrackTitle. The receivers compare it with the no_track
	 * placeholder, and it is saved as StatusText and reapplied in onCreate.
	 */
	String statusText;

	/**
	 * Each flag gates one context-menu entry; shareActionEnabled gates the share item of the
	 * options menu. They start true, and the shown code never assigns them again.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;

	boolean blinkVisible = false;
	/**
	 * Created with the looper of the thread that constructs the activity, the main thread, so
	 * runnables posted here run where views may be touched.
	 */
	private final Handler handler = new Handler();

	/**
	 * Defines callbacks for service binding, passed to bindService().
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection2(this);

	/**
	 * Passed to bindService in onStart and unbindService in onStop; it reports the cache service
	 * and drops refreshTask when the service goes away.
	 */
	private ServiceConnection cacheConnection = new AudioCacheServiceConnection2(this);

	/**
	 * Drives the blinking of the current time; startBlinking starts it and stopTimeBlink stops it.
	 */
	ProgressTicker progressAnimator = new ProgressTicker(
			new BlinkRunnable2(this));

	/**
	 * Posted one second ahead on the seek bar by refreshControls while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable2(this);

	/**
	 * The tag this page goes by; the helpers read it where they report on the page.
	 */
	static String getTag() {
		return TAG;
	}

	/**
	 * Debug hook; every caller ignores the result.
	 */
	static String getDebugTag() {
		return TAG;
	}

	/**
	 * Delegates to TimeFormat, the same formatter used for the position and total labels.
	 */
	static String formatTime(int position) {
		return TimeFormat.format(position);
	}

	/**
	 * The info dialog opens at its top.
	 */
	static void prepareInfoDialog(Audio104591 audio) {
		audio.infoScrollY = 0;
	}

	/**
	 * Clearing the task does not cancel it; only onDestroy cancels a running lookup.
	 */
	static void clearInfoTask(Audio104591 audio) {
		audio.infoTask = null;
	}

	/**
	 * Once pendingInfoItem is null, onSaveInstanceState stops saving it, so a recreated activity
	 * does not treat the lookup as still running.
	 */
	static void endInfoRequest(Audio104591 audio) {
		audio.pendingInfoItem = null;
	}

	static void onCacheServiceLost(Audio104591 audio) {
		audio.refreshTask = null;
	}

	/**
	 * Checks the playlist's cache entries against the files and the playback state in the
	 * background, replacing a refresh that is still running.
	 */
	void refreshCacheState() {
		if (refreshTask != null) {
			// Any running check is cancelled with interruption before a new one starts, so at most
			// one task belongs to refreshTask.
			refreshTask.cancel(true);
		}
		refreshTask = new CacheRefreshTask2();
		// Assigned before execute, so the task already holds the activity when it runs.
		refreshTask.audio = this;
		refreshTask.execute();
	}

	/**
	 * Builds the listening_to text for one item as "Title (Artist, Album, Year)", leaving out
	 * empty parts and the parentheses when all three are empty. For example, title "Song" with
	 * album "Live" and no artist or year gives "Song (Live)". The URI is appended only when there
	 * is a title and isUrlShared() is true. An untitled item falls back to its URI alone. A
	 * null item, or one with neither title nor URI, still returns listening_to formatted with "".
	 */
	private String formatNowPlaying(AudioItem item) {
		String text;
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String details = text + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					text = details + ")";
				}
				// text already starts with the non-empty title here, so a space always separates
				// it from the URI; for example "Song (Live)" and URI u give "Song (Live) u".
				if (item.isUrlShared()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		// The finished text is formatted into listening_to, so even an empty text yields that
		// string's fixed wording.
		return getString(R.string.listening_to, text);
	}

	/**
	 * Checks run in this order: external storage mounted, playlist present, index valid, not a
	 * live stream, and telephony present for TYPE_RINGTONE. Each failed check shows a long toast.
	 * Only when all pass is SetRingtoneService started; its outcome comes back through
	 * SetRingtoneReceiver.
	 */
	private void setItemAsRingtone(int trackIndex, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				// An index outside the playlist is handled like a missing item and gets the same
				// could-not-get-item toast.
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				} else {
					item = null;
				}
				if (item != null) {
					// The live-stream check comes before the phone check, so a stream on a
					// phoneless device gets the live-stream toast.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// The item, the playlist folder and the ringtone type travel as extras;
						// this method does not wait for the service.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist. A saved file older than
	 * maxAgeMillis is not reused. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// Called from onCreate with 0 when track info is being restored and a day otherwise, and
		// from onRestart with a day.
		Intent intent = new Intent("net.mivorio.dev446828.app530265.Audio104591.PlaylistManager.action.LOAD", null,
				this, Audio104591_PlaylistManager.class);
		intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", "Audio104591_playlist.json");
		intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and otherwise only swaps its playlist. It then restores the
	 * scroll position written by savePlaybackState. Does nothing when listView is null.
	 */
	void updateListAdapter(ListView listView) {
		// Set the list adapter on the list view so rows can be rendered
		if (listView != null) {

			// The adapter is created once; later calls only swap in the current playlist, which
			// may be a freshly delivered object.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio104591));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore the list view's scroll position
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				// Both values default to 0, so with nothing saved the list opens at its first row
				// with no offset.
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);

				// Runs on every call, so each load or expansion returns the list to the position
				// last saved by onPause or the refresh action.
				getListView().setSelectionFromTop(index, top);
			}

			// playOnConnect is consumed once. Track 0 starts only when the service is idle, or
			// busy with a different playlist. The flag is cleared even when nothing is started.
			if (playOnConnect && playlist != null
					&& this.audioService != null) {
				boolean isPlayingPlaylist = playlist
						.matches(this.audioService.getPlaylist());
				if (this.audioService.isIdle()
						|| (this.audioService.shouldAutoPlayNewPlaylist() && !isPlayingPlaylist)) {
					playTrackAtIndex(0);
				}
				playOnConnect = false;
			}
		}
	}

	/**
	 * item must be non-null. LoadResult.empty() is compared by identity, as a sentinel for "no
	 * stream data". A non-zero status is shown as online.
	 */
	static void fillTrackDetails(Audio104591 audio, AudioItem item, LoadResult result) {
		if (result != null && result != LoadResult.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// A non-empty stream song title goes under the item title after a blank line; for
			// example "Radio" and "Song" give "Radio", two line separators, then "Song".
			if (result.getSongTitle().length() > 0) {
				audio.detailTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
			} else {
				audio.detailTitle = item.getTitle();
			}
			// The comment has five lines: online state, current and unique listeners, peak
			// listeners, maximum listeners and bitrate.
			audio.detailComment = new StringBuilder()
					.append(result.getStatus() != 0
							? audio.getString(R.string.metadata_status_online)
							: audio.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_current_listeners,
							result.getCurrentListeners(), result.getUniqueListeners()))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_peak_listeners,
							result.getPeakListeners()))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_max_listeners,
							result.getMaxListeners()))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_bitrate,
							result.getBitrate()))
					.toString();
		} else {
			audio.detailTitle = item.getTitle();
			audio.detailComment = "";
		}
		// Artist, album and year are always cleared here, so onPrepareDialog hides those rows for
		// looked-up items.
		audio.detailArtist = "";
		audio.detailAlbum = "";
		audio.detailYear = "";
		audio.detailDescription = item.getDescription();
	}

	/**
	 * Clears the task and pending item before posting the dialog.
	 */
	static void onTrackLoaded(Audio104591 audio, AudioItem item,
			LoadResult loadResult) {
		audio.infoTask = null;
		audio.pendingInfoItem = null;

		// Posting defers showing the dialog to the handler's thread instead of running it inside
		// the caller.
		if (audio.handler != null) {
			audio.handler.post(new ShowTrackRunnable(audio, item, loadResult));
		}
	}

	/**
	 * False when the cache service is not bound or the URI is null or empty. Only the existence of
	 * the cache file is checked.
	 */
	static boolean cacheFileExists(Audio104591 audio, String uri) {
		// The URI goes through the service's getFilePath, and only the existence of that path is
		// tested, not the file's size or contents.
		return audio.cacheService != null && uri != null && uri.length() > 0
				&& new File(audio.cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands newPlaylist to the service, carrying over the index of the track the service is on. If
	 * the playing list has different content and is a different playlist, the method returns
	 * without touching the service.
	 */
	void syncPlayingPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist playingList = audioService.getPlaylist();
			if (playingList != null) {
				// sync() is called before every isSameInstance check in this method.
				Playlist.sync();
				// The comparison is with the playlist field, not newPlaylist. The receivers assign
				// the field to newPlaylist before calling, so there it detects a service already
				// holding that very object, and the index carry-over is skipped.
				if (!playingList.isSameInstance(playlist)) {
					// A service playing a list with different content keeps it untouched; only a
					// list with matching content gets the index carried over.
					if (!playingList.matches(newPlaylist)) {
						return;
					}
					// The playing list's own index is kept while it still points at the service's
					// current item. Otherwise the item is searched in newPlaylist, first as an
					// item and then by URI.
					int trackIndex = playingList.getCurrentIndex();
					// For example, a playing list at index 3 whose item still matches the
					// service's current item keeps 3. If that item has moved, it is found in
					// newPlaylist by indexOf, say at 5, and the URI lookup runs only when that
					// fails.
					if (trackIndex == -1
							|| !AudioItem.matches(playingList.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// An index of -1 (not found) leaves newPlaylist's current index as it was.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// This has to happen last as the playlist handles the setting
				// of the current track itself
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service has no playlist yet.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Requires the list adapter to be set, because the item is read from it and not from the
	 * playlist.
	 */
	private void playTrackAtIndex(int trackIndex) {
		if (playlist != null) {
			// The local cursor moves even when no service is bound yet, so the later play uses
			// this index.
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(
				trackIndex);

		if (item != null) {
			if (audioService != null) {

				audioService.setPlaylist(playlist);

				audioService.refreshPlaylist();
				audioService.setAutoResume(false);

				Intent intent = new Intent(audioService.getPlayAction(), null,
						Audio104591.this, audioService.getClass());
				// The same intent carries the index to the service, and it doubles as the bind
				// intent below when no binding exists.
				intent.putExtra("net.mivorio.dev446828.app530265.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				// Nulling the cached title view makes refreshControls re-read the now-playing text
				// from the service.
				trackTitleView = null;
				// serviceBinding is set before bindService so onStart does not issue a second bind
				// while this one is pending.
				if (!serviceBound) {
					serviceBinding = true;
					// The play intent doubles as the bind intent when no binding exists yet; the
					// seek bar is updated once the connection is made.
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshControls();
				}
			}
		}
	}

	/**
	 * Package-visible path to the private playTrackAtIndex, always starting from track 0.
	 */
	static void startPendingPlayback(Audio104591 audio) {
		audio.playTrackAtIndex(0);
	}

	static void clearPendingPlayback(Audio104591 audio) {
		audio.playOnConnect = false;
	}

	private void setTimeTotal(String value) {
		// Looked up once and cached; a layout without time_total leaves the call with no effect.
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(value);
		}
	}

	final void setElapsedTimeText(String value) {
		if (blinkView == null) {
			blinkView = (TextView) findViewById(R.id.time_current);
		}
		if (blinkView != null) {
			blinkView.setText(value);
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when playback is running and the
	 * service is playing this activity's playlist.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// The pause button needs both running playback and this playlist in the service; a service
		// playing another list shows play here.
		boolean showPause = (isPlaying && isPlayingPlaylist());

		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (showPause) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (showPause) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only for a non-null value that differs from errorUrl, the stream whose status page last
	 * failed. null always gives false.
	 */
	static boolean isNewStreamUrl(Audio104591 audio, String url) {
		if (url != null && !url.equals(audio.errorUrl)) {
			return true;
		}
		return false;
	}

	/**
	 * One Toast is reused, so rapid messages replace each other instead of queueing. Null or empty
	 * messages are dropped.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// The Toast is made with empty text and then reused, so each message only replaces its
			// text before show.
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "",
						Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	/**
	 * Applies the mode to the service and the playlist, refreshes the indicator and stores the
	 * enum name under REPEAT_MODE. getRepeatMode reads it back with valueOf, so renaming a
	 * RepeatMode constant makes stored values throw IllegalArgumentException.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		SharedPreferences preferences = getSharedPreferences(
				"net.mivorio.dev446828.app530265.AudioActivity",
				Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				// commit writes to storage before returning, so the next getRepeatMode sees the
				// new name.
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateShuffleIndicator(PlayOrder playlistMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playlistMode) {
			case SHUFFLE:
				shuffleIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_shuffle_on));
				break;

			case SEQUENTIAL:
			// Every mode other than SHUFFLE shows the off icon.
			default:
				shuffleIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Setting SHUFFLE reshuffles the activity's playlist every time. The service's playlist takes
	 * that order when it holds the same tracks and is reshuffled only otherwise, so a list shared
	 * with the activity is not shuffled twice. The mode name is stored under PLAYLIST_MODE with the same valueOf
	 * rule as REPEAT_MODE.
	 */
	private void setPlaylistMode(PlayOrder playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist playingList = (audioService != null
				? audioService.getPlaylist() : null);
		if (playingList != null) {
			playingList.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				// A false result from copyOrderFrom, or no activity playlist at all, leads to a
				// shuffle of the service's list on its own.
				boolean shuffle = (playlist != null ? !playingList.copyOrderFrom(playlist)
						: true);
				if (shuffle) {
					playingList.shuffle();
				}
			}
		}

		updateShuffleIndicator(playlistMode);

		SharedPreferences preferences = getSharedPreferences(
				"net.mivorio.dev446828.app530265.AudioActivity",
				Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case ONE_TRACK:
				repeatIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				repeatIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_repeat_all));
				break;

			case OFF:
			default:
				repeatIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Shows the stored shuffle and repeat modes on their indicators.
	 */
	static void refreshPlaybackViews(Audio104591 audio) {
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	/**
	 * Only TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			break;
		}
		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
	}

	/**
	 * Registers an empty playlist carrying the current modes as the manager's current playlist.
	 * The manager then fills it from the four resource arrays and saves it to the JSON file.
	 * Completion arrives as PLAYLIST_EXPANDED or ERROR, where the refresh progress is hidden. If
	 * building fails, the existing playlist is rebound to the list.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("net.mivorio.dev446828.app530265.Audio104591.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio104591_PlaylistManager.class);
		// The list is built with no tracks, carrying the name, source, current modes and owner
		// class name.
		Playlist newPlaylist = new PlaylistExpander(this)
				.setName("Audio104591/playlist_530265_446828_104591")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			// Registered before the service starts, so the list is in place when the EXPAND intent
			// is handled.
			Audio104591_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio104591_track_files);
			intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio104591_track_titles);
			intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio104591_track_descriptions);
			intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio104591_track_types);
			intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME",
					"Audio104591_playlist.json");
			intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			// Rebinds whatever playlist the activity already holds, which may be null.
			updateListAdapter(getListView());
		}
	}

	/**
	 * statusText is stored even when the view is missing, so onSaveInstanceState can keep it.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * The stored preference wins, defaulting to OFF. An unknown stored name throws, because
	 * valueOf never returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences preferences = getSharedPreferences(
				"net.mivorio.dev446828.app530265.AudioActivity",
				Context.MODE_PRIVATE);
		if (preferences != null) {
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		// Since valueOf never returns null, this fallback runs only when no preferences object is
		// returned.
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same rules as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playlistMode = null;
		SharedPreferences preferences = getSharedPreferences(
				"net.mivorio.dev446828.app530265.AudioActivity",
				Context.MODE_PRIVATE);
		if (preferences != null) {
			playlistMode = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			} else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its pixel offset for updateListAdapter, with offset 0 for
	 * an empty list, plus the playlist's player state and index. It uses the activity's own
	 * preferences file, not the one holding the repeat and shuffle modes.
	 */
	private void savePlaybackState() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// The offset of the first visible row lets updateListAdapter restore the list to the
		// pixel, not just the row.
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// playerState is stored by enum name, and currentTrack can be -1 when no track
					// is current.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True while the service plays this page's playlist: only then do the seek bar, the pause
	 * button and the service's broadcasts act on this page.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	void stopTimeBlink() {
		// Does nothing before blinkView has been found; otherwise the blink stops and the view is
		// left visible whatever phase it stopped in.
		if (progressAnimator != null && blinkView != null) {
			progressAnimator.stop();
			blinkView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE means none.
	 */
	private boolean isPhoneAvailable() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Text comes from the first source that has some. First is the prepared service's now-playing
	 * text, skipping the no_track placeholder, with the URI appended when allowed. Second is the
	 * playlist's current item. Last is the app title.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";
		if (audioService != null && audioService.isPrepared()) {
			String text = audioService.getNowPlayingText();
			if (text != null && text.length() > 0
					&& !text.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, text);
			}
			AudioItem item = audioService.getCurrentItem();
			// The URI is added even when the now-playing text was skipped, so the share can
			// consist of the URI alone.
			if (item != null && item.isUrlShared()) {
				if (nowPlaying.length() > 0) {
					nowPlaying = nowPlaying + " ";
				}
				nowPlaying = nowPlaying + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = formatNowPlaying(playlist.getCurrentItem());
		}
		String shareText = nowPlaying.length() == 0
				? getString(R.string.listening_to,
						ActionBarHelper.getTitle(this, themeId))
				: nowPlaying;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Before the options menu exists, the request is only recorded; onCreateOptionsMenu applies
	 * it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			// The menu is not created yet; show the progress once it is
			startProgressWhenReady = true;
		}
	}

	void resetSeekBar() {
		// Unlike refreshControls, this keeps a cached bar and only looks it up when it is null.
		if (progressBar == null) {
			progressBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (progressBar != null) {
			progressBar.setProgress(0);
		}
		// Also shows "0:00", matching the reset progress.
		setElapsedTimeText("0:00");
	}

	/**
	 * Also clears a recorded request, so onCreateOptionsMenu will not show the progress later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * The seek bar is looked up again on every call because onStop nulls it. Position and duration
	 * of -1 mean unknown and show "0:00". The 1000 ms self-update is scheduled only while playing.
	 * The bar is disabled when the service is playing another playlist.
	 */
	final void refreshControls() {
		progressBar = (SeekBar) findViewById(R.id.seekbar);
		if (progressBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				progressBar.setEnabled(true);
				if (audioService.isPrepared()) {
					progressBar.setMax(audioService.getDuration());
					// The title is read from the service only while the cached view is null, which
					// playTrackAtIndex forces and onStop causes.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						progressBar.setProgress(position);
						setElapsedTimeText(TimeFormat.format(position));
					} else {
						progressBar.setProgress(0);
						setElapsedTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormat.format(duration));
					} else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						// Posted on the seek bar, so progressUpdater runs on the main thread one
						// second later.
						progressBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					progressBar.setProgress(0);
				}
				// A new listener is attached on every refresh, replacing the previous one.
				progressBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// Disabled only; the bar keeps its last values while another playlist plays.
				progressBar.setEnabled(false);
			}
		}
	}

	/**
	 * The save intent carries only the file name; the playlist itself is passed by registering it
	 * as the manager's current playlist before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("net.mivorio.dev446828.app530265.Audio104591.PlaylistManager.action.SAVE", null,
				this, Audio104591_PlaylistManager.class);
		intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", "Audio104591_playlist.json");
		// The activity's playlist, possibly null, overwrites the manager's current playlist;
		// onStop checks isSavingOrExpanding before calling.
		Audio104591_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Starts blinking the current time, as while paused.
	 */
	static void startBlinking(Audio104591 audio) {
		if (audio.progressAnimator != null) {
			audio.progressAnimator.start();
		}
	}

	@Override
	public void onBackPressed() {
		// Hooks run before super, which finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					// Pass the play list to the audio service in case there have
					// been changes to it since it was set
					this.audioService.setPlaylist(playlist);
					this.audioService.refreshPlaylist();

					// Start playback
					Intent intent = new Intent(this.audioService.getPlayAction(), null, Audio104591.this,
							this.audioService.getClass());
					// Without a playlist, playback starts at index 0.
					int firstTrackIndex = (playlist != null ? playlist
							.getCurrentIndex() : 0);
					// For example, a cursor on track 4 plays from 4; an index of -1 is sent as it
					// is when there is no current track.
					intent.putExtra("net.mivorio.dev446828.app530265.extra.TRACK_INDEX",
							firstTrackIndex);
					// PLAYER_TYPE 0 matches the START bind intent sent by onStart.
					intent.putExtra("net.mivorio.dev446828.app530265.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					// Pause and stop go to the service even while it plays another playlist; only
					// prev and next check isPlayingPlaylist.
					Intent intent = new Intent(this.audioService.getPauseAction(), null,
							Audio104591.this, this.audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					// Stop playback
					Intent intent = new Intent(this.audioService.getStopAction(), null, Audio104591.this,
							this.audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service is not playing this playlist, prev and next only move the local
				// cursor and redraw the rows, without starting playback.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(this.audioService.getPrevAction(), null,
							Audio104591.this, this.audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(this.audioService.getNextAction(), null,
							Audio104591.this, this.audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(NextReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as shuffle, so the tap turns shuffle off.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(
							PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(
							PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF :
						setRepeatMode(
								RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK :
						setRepeatMode(
								RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS :
						setRepeatMode(RepeatMode.OFF,
								getString(R.string.repeat_is_off));
						break;
					// A mode outside the three known ones leaves the setting unchanged and shows
					// no toast.
					default :
						break;
				}
			}
		}
	}

	/**
	 * The item id holds the list position set in onCreateContextMenu, which is the playlist
	 * index. The group id selects the action. Every known group counts as handled, even
	 * when its menu flag is off, so super never sees it.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		int itemPosition = item.getItemId();
		// An item id of -1 skips every group and leaves the item to super.
		if (itemPosition != -1) {
			switch (item.getGroupId()) {
				case 1 :
					if (ringtoneMenuEnabled) {
						setItemAsRingtone(itemPosition,
								RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;
				case 2 :
					if (notificationMenuEnabled) {
						setItemAsRingtone(itemPosition,
								RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;
				case 3 :
					if (alarmMenuEnabled) {
						setItemAsRingtone(itemPosition,
								RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;
				case 4 :
					if (shareMenuEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							// The index was valid when onCreateContextMenu built the entry; the
							// playlist may have been replaced since.
							AudioItem shareItem = playlist
									.getItem(itemPosition);
							if (shareItem != null) {
								String nowPlaying = formatNowPlaying(shareItem);
								if (nowPlaying.length() == 0) {
									nowPlaying = getString(
											R.string.listening_to,
											ActionBarHelper.getTitle(this, this.themeId));
								}

								shareIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(
										android.content.Intent.EXTRA_TEXT,
										nowPlaying);
							} else {
								Toast.makeText(
										this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					handled = true;
					break;
				case 6 :
					if (playlist != null) {
						AudioItem infoItem = playlist
								.getItem(itemPosition);
						if (infoItem != null) {
							pendingInfoItem = infoItem;
							// Shows the progress dialog; onPrepareDialog for id 3 starts the
							// lookup for pendingInfoItem.
							showDialog(3);
						}
					}
					handled = true;
					break;
				// The cache entries act only while the cache service is bound.
				case 12 :
					if (playlist != null && cacheService != null) {
						AudioItem cacheItem = playlist
								.getItem(itemPosition);
						// Downloading needs a cacheable item, while deletion in group 19 only
						// needs a non-null item.
						if (cacheItem != null && cacheItem.isCacheable()) {
							cacheService.downloadAudio(cacheItem.getUri(), false, false);
						}
					}
					handled = true;
					break;
				case 19 :
					if (playlist != null && cacheService != null) {
						AudioItem cacheItem = playlist
								.getItem(itemPosition);
						if (cacheItem != null) {
							cacheService.deleteFromCache(cacheItem.getUri());
						}
					}
					handled = true;
					break;
				default :
					break;
			}
		}

		return (handled ? true : super.onContextItemSelected(item));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Handles the music-controls stub, click listeners, theme, context menu and background
		// image, then the saved state. Only after that is the playlist loaded or built, because
		// the choice depends on the restored flags.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// -1 (View.NO_ID) keeps the inflated layout's own id, so R.id lookups still find the
			// controls.
			viewStub.setInflatedId(View.NO_ID);
			View musicControls = viewStub.inflate();
			if (musicControls == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) musicControls
						.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					// A color that fails to parse leaves the layout's color unchanged.
					try {
						trackTitleView.setTextColor(ColorUtil
								.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Ignore invalid color strings
					}
				}
			}
		}

		// Set up the controls to latch onto play, pause, prev, and next events
		// so we can start, stop, and skip songs.
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}

		ImageButton button;

		button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		View view;
		view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			final boolean withTabs = false;
			ActionBarHelper.configureHomeButton(actionBar, withTabs,
					homeUpChecker.shouldUseHomeAsUp(this, "button_grid"));

			ActionBarHelper.applyStyle(this, actionBar, themeId);
		}

		// Set up the audio list to have a context menu when the user holds his
		// or her finger on a row
		ListView listView = getListView();
		this.registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadResourceInto(backgroundImage, getResources(), R.drawable.audio104591_background_image);
		}

		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			// These keys must match those written in onSaveInstanceState.
			this.infoDialogShowing = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			this.errorUrl = savedInstanceState.getString("LastBad7Html");
			pendingInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			// Track info counts as being restored when a lookup was pending or the dialog was
			// showing.
			restoringTrackInfo = pendingInfoItem != null ? true : this.infoDialogShowing;
			detailTitle = savedInstanceState.getString("TrackInfoTitle");
			detailAlbum = savedInstanceState.getString("TrackInfoAlbum");
			detailArtist = savedInstanceState.getString("TrackInfoArtist");
			detailYear = savedInstanceState.getString("TrackInfoYear");
			detailComment = savedInstanceState
					.getString("TrackInfoShoutcast");
			detailDescription = savedInstanceState
					.getString("TrackInfoDescription");
			infoScrollY = savedInstanceState
					.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				// Reapplied so the restored text shows before the service reports anything.
				setTrackTitle(this.statusText);
			}
			startProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		playOnConnect = false;

		// If the manager is already loading (for example for a previous instance), no second load
		// is started and the result arrives by broadcast. The expandable flag is recomputed only
		// on a fresh start and otherwise keeps its restored value.
		boolean waitForPlaylist = Audio104591_PlaylistManager
				.isLoadingOrExpanding(Audio104591.this);
		if (!waitForPlaylist) {
			this.playlistExpandable = Playlist
					.isExpandable(this,
							R.array.Audio104591_track_types,
							R.array.Audio104591_track_files);
			// For example, a fresh start loads with a maximum age of DateUtils.DAY_IN_MILLIS
			// (86,400,000 ms), while a recreation with the info dialog showing or a lookup pending
			// loads with 0.
			if (playlistExpandable) {
				this.needRefreshAction = true;
				// A saved playlist may be reused for up to a day unless track
				// info is being restored
				this.loadPlaylist(!infoDialogShowing && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
			} else {

				// A playlist that cannot be expanded is built directly from the resource arrays
				// and bound at once, with no service round trip.
				this.playlist = new PlaylistExpander(this)
						.setName("Audio104591/playlist_530265_446828_104591")
						.setTracks(this,
								R.array.Audio104591_track_files,
								R.array.Audio104591_track_titles,
								R.array.Audio104591_track_descriptions,
								R.array.Audio104591_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist
						.isExpandable(this,
								R.array.Audio104591_track_types,
								R.array.Audio104591_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			// Progress is shown only for an expansion in flight; a pending load shows none.
			if (Audio104591_PlaylistManager.isExpanding(Audio104591.this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		AdHelper.init(this);
	}

	/**
	 * Menu item ids carry info.position, the list position, which is the track index. The ringtone
	 * entry is offered only on devices with a phone, the cache entries only for cacheable tracks.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// The cast assumes the menu comes from the list view registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackIndex = info.position;
		if (playlist != null) {

			boolean hasValidTrackIndex = playlist.isValidIndex(trackIndex);
			if (hasValidTrackIndex) {
				AudioItem audioItem = playlist.getItem(trackIndex);

				// Track info is offered only for a non-null item, while the entries below are
				// added even for a null one; those report a null item with a toast when chosen.
				if (audioItem != null) {
					menu.setHeaderTitle(audioItem
							.getTitle());

					// Add menu item to display track information
					menu.add(6,
							info.position, 0, R.string.audio_context_menu_track_info);

				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				// The ringtone entry also needs a phone, matching the check in setItemAsRingtone.
				if (ringtoneMenuEnabled && isPhoneAvailable()) {

					// Add the menu item to set a ringtone
					menu.add(1,
							info.position, 0, R.string.audio_context_menu_ringtone);
				}

				if (notificationMenuEnabled) {

					// Add the menu item to set a notification sound
					menu.add(
							2,
							info.position,
							0,
							R.string.audio_context_menu_notification_sound);
				}

				if (alarmMenuEnabled) {

					// Add the menu item to set an alarm sound
					menu.add(3,
							info.position, 0, R.string.audio_context_menu_alarm_sound);
				}

				if (shareMenuEnabled) {

					// Add the menu item to share what's playing
					menu.add(4,
							info.position, 0, R.string.audio_context_menu_share);
				}

				// The cache only for a cacheable track that is not a live stream
				if (audioItem != null && audioItem.isCacheable()
						&& !audioItem.getTrackType().isLiveStream()) {
					menu.add(12, info.position, 0, R.string.audio_context_menu_cache);
					menu.add(19, info.position, 0, R.string.audio_context_menu_delete_from_cache);
				}
			}
		}
	}

	/**
	 * Dialogs are created once per id; their contents are filled in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0: {
			dialog = AboutDialog.create(this);
			break;
		}
		case 2: {
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(
					R.layout.audio_track_info, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new PrimaryDismissClickListener(this))
					.setOnCancelListener(
							new PrimaryDismissCancelListener(this));
			dialog = builder.create();
			break;
		}
		case 3: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			String message = getString(R.string.getting_track_info);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);

			progressDialog
					.setOnCancelListener(new PrimaryCancelTaskListener(
							this));
			break;
		}
		default:
			// Unknown ids go to the base class.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider =
						(ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					// The share intent reflects what is playing at the moment the menu is built.
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			// The share item exists only while shareActionEnabled is true.
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// refreshMenuItem stays null without a refresh action, so showRefreshProgress only records
		// the request.
		if (needRefreshAction) {
			// Found after default_options_menu is inflated; a pending progress request is then
			// applied to it.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The running track-info task is cancelled, and the service and background drawables are
		// released so the destroyed activity holds none of them.
		ActivityLifecycleHelper.onDestroy(this);

		super.onDestroy();

		// The lookup is cancelled with interruption so its result no longer reaches the destroyed
		// activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingInfoItem = null;

		this.audioService = null;

		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The list position is the playlist index.
		playTrackAtIndex(position);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		int menuItemId = item.getItemId();
		switch (menuItemId) {
			case R.id.stop :
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getStopAction(),
							null, Audio104591.this,
							this.audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh :
				// The scroll position is saved before expanding, so updateListAdapter can restore
				// it once the new list arrives.
				savePlaybackState();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share :
				// Started directly as an ACTION_SEND intent, without a chooser.
				startActivity(createShareIntent());
				handled = true;
				break;
			// The shuffle items leave handled false, so they also reach ActionBarHelper and super.
			case R.id.shuffle_mode_on :
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off :
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			// The repeat items count as handled only when a playlist exists.
			case R.id.repeat_mode_off :
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track :
				// Always shows no_current_track.
				Toast.makeText(
						this,
						R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default :
				break;
		}

		if (!handled) {
			// Items not handled above go first to ActionBarHelper and only then to super.
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				handled = true;
			} else {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);

		super.onPause();
		// Scroll position and player state are saved on every pause.
		savePlaybackState();
	}

	/**
	 * For id 2, each heading, line and text triple is shown only when its value is non-empty. For
	 * id 3, a lookup is started for pendingInfoItem. Live streams use MetadataLoadTask unless the
	 * URI equals errorUrl, in which case an empty result is posted at once. Assets use
	 * MetadataTask, and other URIs use StreamInfoLoadTask.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// When infoDialogShowing is false the dialog keeps the contents it last had.
			if (infoDialogShowing && trackInfoView != null) {

				TextView textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (textView != null) {
					if (detailTitle != null && detailTitle.length() > 0) {
						textView.setText(detailTitle);
					} else {
						textView
								.setText(getString(R.string.track_has_no_title));
					}
				}

				View view;

				view = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (detailArtist != null && detailArtist.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(detailArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				view = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView
						.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (detailAlbum != null && detailAlbum.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(detailAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}

				view = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView
						.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (detailYear != null && detailYear.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(detailYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}

				view = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (detailComment != null && detailComment.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(detailComment);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}

				view = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (detailDescription != null
						&& detailDescription.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(detailDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the dialog has been laid out.
							scrollView.post(new PrimaryScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = pendingInfoItem;
			if (item != null) {
				// Live streams skip isAsset and are looked up by URI only.
				if (item.getTrackType().isLiveStream()) {
					if (isNewStreamUrl(this, item.getUri())) {
						// The same item is stored again; it stays set until onTrackLoaded or
						// endInfoRequest clears it.
						pendingInfoItem = item;
						PrimaryTrackListener callback = new PrimaryTrackListener(
								this, item);
						MetadataLoadTask task = new MetadataLoadTask(
								callback);
						infoTask = task;
						// The item's URI is the task's only parameter; the result reaches
						// PrimaryTrackListener.
						task.execute(new String[]{item.getUri()});
					} else {
						onTrackLoaded(this, item,
								LoadResult.empty());
					}
				} else {
					pendingInfoItem = item;
					PrimaryTrackInfoCallback callback = new PrimaryTrackInfoCallback(
							this, item);

					// Assets are read through a file descriptor, other non-stream URIs through
					// StreamInfoLoadTask.
					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						infoTask = task;

						try {
							String assetFilename = item.getUri();
							// The playlist's folder, or the page's own while it is still loading after
							// a restart. A non-empty asset folder is prefixed, e.g. folder "a" and file
							// "b.mp3" give "a/b.mp3".
							String folder = playlist != null ? playlist.getFolder() : "Audio104591";
							if (folder != null && !"".equals(folder)) {
								assetFilename = folder + "/" + assetFilename;
							}
							// openFd throws for a missing or compressed asset, which lands in the
							// catch below.
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetFilename)});
						} catch (IOException e) {
							// The dialog then shows what the item itself holds.
							if (handler != null) {
								handler.post(new PrimaryTrackInfoRunnable(this, item));
							}
						}
					} else {
						StreamInfoLoadTask task = new StreamInfoLoadTask(callback);
						infoTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else {
				// With no pending item, only an error toast is posted.
				if (handler != null) {
					handler.post(new PrimaryTrackErrorToast(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entries matching the stored shuffle and repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SubMenu subMenu;
		MenuItem menuItem;

		menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder preferredPlaylistMode = getPlaylistMode();

				// Any mode other than SEQUENTIAL checks the shuffle-on item.
				MenuItem subMenuItem = subMenu.findItem(preferredPlaylistMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (subMenuItem != null) {

					subMenuItem.setChecked(true);
				}
			}
		}

		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode preferedRepeatMode = getRepeatMode();
				int preferredItemId;
				switch (preferedRepeatMode) {
				case ONE_TRACK:
					preferredItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					preferredItemId = R.id.repeat_mode_all;
					break;
				case OFF:
				default:
					preferredItemId = R.id.repeat_mode_off;
					break;
				}

				MenuItem subMenuItem = subMenu.findItem(preferredItemId);
				if (subMenuItem != null) {

					// Check this menu item
					subMenuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed on restart. EXPANDED status triggers a fresh
		// expansion; SAVED reloads the file with a one-day maximum age.
		if (this.playlistExpandable) {
			ActivityLifecycleHelper.onRestart();

			PlaylistStatus status = Audio104591_PlaylistManager
					.readStatus(Audio104591.this);
			// Any other status, or none, leaves the playlist as it is.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume, after the adapter has been set.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Cleared so later resumes do not jump back to the saved position.
			this.listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept in the field as well as the bundle; onResume applies it and clears it.
		this.listState = getListView().onSaveInstanceState();

		outState.putParcelable("listState", this.listState);

		if (pendingInfoItem != null) {
			// Saved only while non-null, so onCreate reads null when no lookup was pending.
			outState.putParcelable("GettingTrackInfo", pendingInfoItem);
		}
		// This key must match the one onCreate reads.
		outState.putString("LastBad7Html", this.errorUrl);
		outState.putBoolean("ShowingTrackInfo", this.infoDialogShowing);
		// The dialog scroll offset is saved only while the track-info dialog is showing.
		if (infoDialogShowing && this.trackInfoView != null) {
			View scrollView = this.trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollView != null) {
				// With the dialog hidden, nothing is written and onCreate reads the default of 0.
				infoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", infoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", detailTitle);
		outState.putString("TrackInfoAlbum", detailAlbum);
		outState.putString("TrackInfoArtist", detailArtist);
		outState.putString("TrackInfoYear", detailYear);
		outState.putString("TrackInfoShoutcast", detailComment);
		outState.putString("TrackInfoDescription", detailDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, themeId);

		// Binds with the START action unless already bound or binding.
		if (!this.serviceBound && !this.serviceBinding) {
			this.serviceBinding = true;
			Intent playerIntent = new Intent("net.mivorio.dev446828.app530265.audio.action.START", null,
					this, AudioService.class);
			// The START action with PLAYER_TYPE 0 both creates the service if needed and binds to
			// it.
			playerIntent.putExtra("net.mivorio.dev446828.app530265.extra.PLAYER_TYPE", 0);
			bindService(playerIntent, audioConnection,
					Context.BIND_AUTO_CREATE);
		}
		// The cache connection asks for this page's cache file; once it is loaded the
		// AudioCacheServiceReceiver refreshes the entries of the playlist.
		if (!this.cacheServiceBound) {
			Intent cacheIntent = new Intent("net.mivorio.dev446828.app530265.AudioCache.action.START", null,
					this, AudioCacheService.class);
			// The cache connection, not onStart, sets cacheServiceBound once the service connects.
			bindService(cacheIntent, cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null and is unregistered and nulled
		// in onStop, keeping registration paired.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"net.mivorio.dev446828.app530265.broadcast.STATE_CHANGED");
			intentFilter
					.addAction("net.mivorio.dev446828.app530265.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter
					.addAction("net.mivorio.dev446828.app530265.broadcast.POSITION_CHANGED");
			intentFilter
					.addAction("net.mivorio.dev446828.app530265.broadcast.TRACK_CHANGED");
			intentFilter
					.addAction("net.mivorio.dev446828.app530265.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio104591$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"net.mivorio.dev446828.app530265.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("net.mivorio.dev446828.app530265.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio104591$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"net.mivorio.dev446828.app530265.Audio104591.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter
					.addAction("net.mivorio.dev446828.app530265.Audio104591.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter
					.addAction("net.mivorio.dev446828.app530265.Audio104591.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter
					.addAction("net.mivorio.dev446828.app530265.Audio104591.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("net.mivorio.dev446828.app530265.Audio104591.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio104591$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		if (audioCacheServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"net.mivorio.dev446828.app530265.AudioCache.broadcast.LOADED");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio104591$AudioCacheServiceReceiver(this);
			// Unlike the other receivers, this one is registered with no null check after
			// construction.
			registerReceiver(audioCacheServiceReceiver, intentFilter);
		}

		// Runs last so the seek bar reflects the service if it is already bound.
		refreshControls();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			// The playlist is not saved again while a save is still running.
			if (!Audio104591_PlaylistManager.isSavingOrExpanding(Audio104591.this)) {
				savePlaylist();
			}
		}

		if (refreshTask != null) {
			// Cancelled and dropped, so the next LOADED broadcast starts a fresh check.
			refreshTask.cancel(true);
			refreshTask = null;
		}

		if (serviceBound || serviceBinding) {
			unbindService(audioConnection);
			// Clearing both flags lets the next onStart bind again.
			this.serviceBound = false;
			this.serviceBinding = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			this.cacheServiceBound = false;
		}
		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		// Cached views are nulled so the next start looks them up again.
		this.trackTitleView = null;

		// Nulled so refreshControls finds the bar again on the next start; the receivers skip
		// progress updates while it is null.
		this.progressBar = null;

		// This also clears startProgressWhenReady, so pending refresh progress is not shown after
		// a restart.
		hideRefreshProgress();
		ActivityLifecycleHelper.onStop(this);
	}
}
