/*
 * Playlist page: onCreate builds the playlist from resource arrays and sets up the adapter,
 * onStart binds AudioService and AudioCacheService and registers three receivers, and onStop
 * undoes all of that, so services and broadcasts reach the page only while it is started. User
 * input arrives through onClick, list clicks, the options menu and the context menu, which hand
 * playlist, mode and track requests to the bound service by intent or by direct call. Service
 * broadcasts come back through the receivers into setTrackTitle, updateSeekBar and the button
 * helpers. Views are looked up lazily and cached in fields that onStop clears. Shuffle and repeat
 * modes live in a shared preferences file and are re-read wherever needed.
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
 * AudioCacheService between onStart and onStop and registers its receivers in the same window.
 * It has no playlist manager: its playlist is always built from the Audio104511 resource arrays,
 * so it has no refresh action.
 */
public class Audio104511 extends SherlockListActivity implements View.OnClickListener {
	private static final String PLAYLIST_NAME = "Audio104511/playlist_530265_446828_104511";

	/**
	 * Static, so one checker is shared by every instance of this page.
	 */
	private static HomeUpChecker homeUpChecker = new HomeUpChecker();

	/**
	 * Package-visible so the receiver and listeners can write to it; updateSeekBar looks it up
	 * again on every call and onStop nulls it.
	 */
	SeekBar progressBar;

	/**
	 * The current-time text: it is both the elapsed-time label and the view that blinks while
	 * paused, and stopTimeBlink leaves it visible.
	 */
	TextView blinkView;
	private TextView timeTotalView;
	private TextView trackTitleView;

	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Each receiver field is non-null exactly between its registration in onStart and its
	 * unregistration in onStop.
	 */
	private Audio104511$AudioServiceReceiver audioServiceReceiver;
	private Audio104511$SetRingtoneReceiver setRingtoneReceiver;
	private Audio104511$AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * Assigned in onCreate; isPlayingPlaylist compares it with the service's playlist through
	 * matches.
	 */
	Playlist playlist;
	/**
	 * Auto-play of the first track once the service connects. As in the other pages nothing sets
	 * it; onCreate and the connection clear it.
	 */
	boolean autoPlayOnConnect;

	private ImageView backgroundImage;
	/**
	 * List scroll state from onRestoreInstanceState, held until onResume applies and clears it.
	 */
	private Parcelable listState;

	/**
	 * At most one refresh runs at a time: refreshCacheStates cancels the previous task and onStop
	 * cancels and clears it.
	 */
	CacheRefreshTask cacheRefreshTask;

	/**
	 * Inflated by onCreateDialog for id 2 and reused by onPrepareDialog and onSaveInstanceState;
	 * it stays null until that dialog is first created.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog, saved and restored across recreation and reapplied by a
	 * posted runnable once the dialog is laid out.
	 */
	int scrollPosition;
	/**
	 * Text of the info dialog, filled by applyTrackInfo, saved in onSaveInstanceState and read
	 * back in onCreate; applyTrackInfo always resets artist, album and genre to empty strings.
	 */
	String itemTitle;
	String trackArtist;
	String trackAlbum;
	String trackGenre;
	String trackSummary;
	String trackDescription;
	/**
	 * The item whose info lookup is pending: set before showDialog(3), read by onPrepareDialog,
	 * and cleared once results are posted or the asset cannot be opened.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running lookup task, stored before execute so onDestroy can cancel it.
	 */
	TrackInfoLoadTask trackInfoTask;
	/**
	 * The stream whose status page failed last (error -1 or -3); its info is not looked up again.
	 */
	volatile String lastErrorSource;
	/**
	 * onPrepareDialog fills dialog 2 only while this is true; it is saved and restored with the
	 * instance state.
	 */
	boolean dialogShowing;

	/**
	 * Every use in this class checks it for null first, and onDestroy nulls it.
	 */
	AudioService audioService;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;

	/**
	 * -1 means not yet read; onCreate fills it from ActionBarHelper only while it is still -1.
	 */
	int themeId = -1;
	/**
	 * Created lazily by showToast and reused for every later message.
	 */
	private Toast toast = null;

	/**
	 * Cleared in onStop right after unbinding.
	 */
	boolean serviceBound = false;
	/**
	 * Set by bindService in onStart and cleared by unbindService in onStop.
	 */
	private boolean serviceBinding = false;
	private boolean cacheServiceBinding = false;
	/**
	 * Last title passed to setTrackTitle; saved under StatusText and shown again in onCreate after
	 * recreation.
	 */
	String statusText;

	/**
	 * These switches all start true and gate the context menu entries, and the last one the share
	 * action in the options menu.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;

	boolean blinkVisible = false;
	/**
	 * Bound to the looper of the thread that constructs the activity, the main thread, so
	 * runnables posted from lookup results run there.
	 */
	private final Handler handler = new Handler();

	/**
	 * Each connection is created once per activity, so unbindService in onStop receives the same
	 * instance that bindService got in onStart.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection(this);

	private ServiceConnection cacheConnection = new AudioCacheServiceConnection(this);

	/**
	 * Drives the blinking of the current time: startTimeBlink starts it and stopTimeBlink stops
	 * it.
	 */
	ProgressTicker progressAnimator = new ProgressTicker(new BlinkRunnable(this));

	/**
	 * Posted one second ahead by updateSeekBar while playing; updateSeekBar removes any pending
	 * copy before reposting, so only one is queued.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable(this);

	/**
	 * Used by the receiver for POSITION_CHANGED and by updateSeekBar for position and duration.
	 */
	static String formatTime(int millis) {
		return TimeFormat.format(millis);
	}

	/**
	 * Builds the listening_to text for one item as "Title (Artist, Album, Year)", leaving out
	 * empty parts and the parentheses when all three are empty; the URI follows when the item's
	 * URL may be shared. An untitled item falls back to its URI.
	 */
	private String formatNowPlaying(AudioItem item) {
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				StringBuilder details = new StringBuilder();
				// Example: title Song, artist Band, empty album and year 1999 give Song (Band,
				// 1999) before listening_to wraps it.
				for (String part : new String[] {item.getArtist(), item.getAlbum(), item.getYear()}) {
					if (part != null && part.length() > 0) {
						// The comma goes before every kept part except the first, so empty parts
						// leave no stray separators.
						details.append(details.length() > 0 ? ", " : "").append(part);
					}
				}
				if (details.length() > 0) {
					text = text + " (" + details + ")";
				}
				if (item.isUrlShared()) {
					text = text + " " + item.getUri();
				}
			} else {
				text = item.getUri() != null ? item.getUri() : "";
			}
		}
		// The text is always wrapped in listening_to, even for a null item, which gives the
		// template around an empty string.
		return getString(R.string.listening_to, text);
	}

	/**
	 * Checks run in this order: external storage mounted, track present, not a live stream, and a
	 * phone for TYPE_RINGTONE. Each failed check shows a long toast. Only when all pass is
	 * SetRingtoneService started.
	 */
	private void setItemAsRingtone(int trackIndex, int ringtoneType) {
		// Every call site passes one of the three RingtoneManager types, which getRingtoneTypeName
		// needs for the toasts; any other type would make it throw.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		} else if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else {
			AudioItem item = playlist.getItem(trackIndex);
			if (item == null) {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			} else if (item.getTrackType().isLiveStream()) {
				Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
						getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			} else if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.AUDIO_ITEM", item);
				intent.putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.AUDIO_FOLDER",
						playlist.getFolder());
				intent.putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
				startService(intent);
			}
		}
	}

	/**
	 * Creates the adapter on first use and otherwise only swaps its playlist, then restores the
	 * scroll position written by saveListPosition.
	 */
	void updateListAdapter(ListView listView) {
		// A null list view does nothing at all, not even the adapter setup.
		if (listView != null) {
			// The adapter is made only once, so later calls keep the same adapter and just give it
			// the playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio104511));
			} else {
				((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
			}
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			// Example: listIndex 12 and listTop -30 put row 12 thirty pixels above the top edge,
			// as saveListPosition found it; with nothing stored both are 0 and the list opens at
			// the top.
			listView.setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));
		}
	}

	/**
	 * Fills the info fields from a stream's status. LoadResult.empty() is compared by identity, as
	 * the sentinel for "no stream data". A non-zero status is shown as on air.
	 */
	void applyTrackInfo(AudioItem item, LoadResult result) {
		if (result != null && result != LoadResult.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// Example: item title Station One and song title Track give Station One, two line
			// separators, then Track; an empty song title leaves only the item title.
			itemTitle = result.getSongTitle().length() > 0
					? item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle()
					: item.getTitle();
			trackSummary = new StringBuilder()
					.append(getString(result.getStatus() != 0 ? R.string.metadata_status_online
							: R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							result.getCurrentListeners(), result.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, result.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, result.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, result.getBitrate()))
					.toString();
		} else {
			itemTitle = item.getTitle();
			trackSummary = "";
		}
		// Cleared on every call, so no values from an earlier track are carried into the dialog.
		trackArtist = "";
		trackAlbum = "";
		trackGenre = "";
		// The description comes from the item whether or not a stream result arrived.
		trackDescription = item.getDescription();
	}

	/**
	 * Resets the info dialog's scroll offset before a new track's info is shown.
	 */
	void resetScrollPosition() {
		scrollPosition = 0;
	}

	/**
	 * Clears the task and pending item, then posts the loaded stream info to the main thread.
	 */
	void postTrackInfo(AudioItem item, LoadResult loadResult) {
		// Cleared first, so onSaveInstanceState no longer saves the item and onDestroy has no task
		// left to cancel.
		trackInfoTask = null;
		pendingTrackItem = null;
		// Posted through the main-thread handler so the runnable works with dialogs on the main
		// thread.
		handler.post(new ShowStationInfoRunnable(this, item, loadResult));
	}

	/**
	 * False when the cache service is not bound or the URI is empty. Only the existence of the
	 * cached file is checked.
	 */
	boolean isCached(String uri) {
		// Example: with the service bound and a URI whose getFilePath names an existing file the
		// result is true; a null service or a null or empty URI gives false before any file is
		// checked.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Runs a cache refresh (CacheRefreshTask) for this playlist, cancelling one still running.
	 */
	void refreshCacheStates() {
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
		}
		// The task reads the activity from its audio field, so that field has to be set before
		// execute.
		cacheRefreshTask = new CacheRefreshTask();
		cacheRefreshTask.audio = this;
		cacheRefreshTask.execute();
	}

	private void playTrackAtIndex(int trackIndex) {
		// Does nothing for an invalid index or while the service is not connected, so a list click
		// before the connection is ignored.
		if (playlist != null && playlist.isValidIndex(trackIndex) && audioService != null) {
			// The index is stored in the playlist before it is handed to the service, and the same
			// index also travels in TRACK_INDEX.
			playlist.setCurrentIndex(trackIndex);
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);

			// The action comes from the service, and the explicit class is the bound instance's
			// class, so the request reaches the running service through startService.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("net.mivorio.dev446828.app530265.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Nulling the cached title view makes updateSeekBar re-read the now-playing text.
			trackTitleView = null;
			updateSeekBar();
		}
	}

	void playFirstTrack() {
		playTrackAtIndex(0);
	}

	private void setTimeTotal(String value) {
		// The view is looked up once and cached; a layout without it makes the call a no-op.
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(value);
		}
	}

	final void setElapsedTimeText(String value) {
		// blinkView is shared with startTimeBlink, so whichever runs first caches the lookup.
		if (blinkView == null) {
			blinkView = (TextView) findViewById(R.id.time_current);
		}
		if (blinkView != null) {
			blinkView.setText(value);
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only while playback runs and the
	 * service is playing this activity's playlist.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// Example: isPlaying true while the service plays another page's playlist still shows play
		// and hides pause.
		boolean playing = isPlaying && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * True for a URL other than the stream whose status page failed last; null gives false.
	 */
	boolean isDifferentFromLastError(String url) {
		return url != null && !url.equals(lastErrorSource);
	}

	/**
	 * One Toast is reused, so rapid messages replace each other. Empty messages are dropped.
	 */
	private void showToast(String message) {
		// Options-menu callers pass null, so changing modes from the menu shows no toast, while
		// the indicator taps do.
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(message);
			toast.show();
		}
	}

	private SharedPreferences getModePreferences() {
		// A named file rather than getPreferences, so the modes are kept apart from the list
		// position that saveListPosition stores.
		return getSharedPreferences("net.mivorio.dev446828.app530265.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Applies the mode to the service and the playlist, refreshes the indicator and stores the
	 * enum name under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		// commit writes synchronously, so getRepeatMode reads the new name right after this call.
		getModePreferences().edit().putString("REPEAT_MODE", repeatMode.name()).commit();
		showToast(message);
	}

	private void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			shuffleIndicator.setImageResource(playOrder == PlayOrder.SHUFFLE
					? R.drawable.ic_indicator_shuffle_on : R.drawable.ic_indicator_shuffle_off);
		}
	}

	/**
	 * SHUFFLE reshuffles the activity's playlist every time. The service's playlist takes the
	 * same order when it holds the same tracks and is shuffled itself otherwise. The mode name is
	 * stored under PLAYLIST_MODE.
	 */
	private void setPlayOrder(PlayOrder playOrder, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist playingList = audioService != null ? audioService.getPlaylist() : null;
		// When the service holds this same playlist object, the block above has already changed
		// it, so it is not shuffled twice.
		if (playingList != null && playingList != playlist) {
			playingList.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE && (playlist == null || !playingList.copyOrderFrom(playlist))) {
				playingList.shuffle();
			}
		}
		updateShuffleIndicator(playOrder);
		getModePreferences().edit().putString("PLAYLIST_MODE", playOrder.name()).commit();
		showToast(message);
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case ONE_TRACK:
				repeatIndicator.setImageResource(R.drawable.ic_indicator_repeat_one);
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageResource(R.drawable.ic_indicator_repeat_all);
				break;
			// OFF and any other value share the off image.
			case OFF:
			default:
				repeatIndicator.setImageResource(R.drawable.ic_indicator_repeat_off);
				break;
			}
		}
	}

	void updateIndicators() {
		// Both modes are read from preferences, not from the playlist or the service.
		updateShuffleIndicator(getPlayOrder());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Only TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM are accepted.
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	/**
	 * statusText is kept even when the view is missing, so onSaveInstanceState can save it.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		// playTrackAtIndex and onStop null trackTitleView, which both forces a fresh lookup here
		// and makes updateSeekBar reload the title.
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * The stored mode, OFF by default.
	 */
	final RepeatMode getRepeatMode() {
		// valueOf throws if the stored string is not a constant name; in this class only
		// setRepeatMode writes this key.
		return RepeatMode.valueOf(getModePreferences().getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	/**
	 * The stored order, SEQUENTIAL by default.
	 */
	final PlayOrder getPlayOrder() {
		// As with the repeat mode, valueOf needs a valid constant name; in this class only
		// setPlayOrder writes this key.
		return PlayOrder.valueOf(getModePreferences().getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
	}

	/**
	 * Stores the first visible row and its pixel offset for updateListAdapter.
	 */
	private void saveListPosition() {
		// getChildAt(0) is the first visible row, or null for an empty list, which stores an
		// offset of 0.
		View firstChild = getListView().getChildAt(0);
		getPreferences(Context.MODE_PRIVATE).edit()
				.putInt("listIndex", getListView().getFirstVisiblePosition())
				.putInt("listTop", firstChild == null ? 0 : firstChild.getTop())
				.commit();
	}

	/**
	 * The service is playing this activity's playlist.
	 */
	final boolean isPlayingPlaylist() {
		// Most control paths check this first: the receiver drops broadcasts, the seek bar is
		// disabled, and prev and next fall back to the local cursor when it is false.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * A seek may be applied: the service has this playlist's track loaded.
	 */
	final boolean isPrepared() {
		// The first check ensures audioService is non-null before isPrepared is called on it.
		return isPlayingPlaylist() && audioService.isPrepared();
	}

	void startTimeBlink() {
		// Looked up here as well, so blinkView is set, when the layout has it, before the ticker
		// starts.
		if (blinkView == null) {
			blinkView = (TextView) findViewById(R.id.time_current);
		}
		progressAnimator.start();
	}

	void stopTimeBlink() {
		progressAnimator.stop();
		// Forced visible so a stopped blink cannot leave the time hidden.
		if (blinkView != null) {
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
	 * The text is the prepared service's now-playing text (with the URL when it may be shared),
	 * else the playlist's current item, else the page title.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";
		// When the service is prepared its text is used and the local playlist is not consulted,
		// even if the service is playing another page's list.
		if (audioService != null && audioService.isPrepared()) {
			String text = audioService.getNowPlayingText();
			// The no_track placeholder counts as no text.
			if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, text);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isUrlShared()) {
				// Example: now-playing text Song and a shareable item give the listening_to text,
				// a space, then the URI; with no text only the URI remains.
				nowPlaying = (nowPlaying.length() > 0 ? nowPlaying + " " : "") + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = formatNowPlaying(playlist.getCurrentItem());
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying.length() == 0
				? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : nowPlaying);
		return intent;
	}

	void resetSeekBar() {
		if (progressBar == null) {
			progressBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (progressBar != null) {
			progressBar.setProgress(0);
		}
		// The elapsed text is reset even when the layout has no seek bar.
		setElapsedTimeText("0:00");
	}

	/**
	 * The first call once the audio service connects.
	 */
	final void onServiceBound() {
		updateSeekBar();
	}

	/**
	 * Position and duration of -1 mean unknown and show "0:00". The 1000 ms self-update is posted
	 * only while playing; the bar is disabled while the service plays another playlist.
	 */
	final void updateSeekBar() {
		// The bar is looked up again on every call, unlike the other cached views.
		progressBar = (SeekBar) findViewById(R.id.seekbar);
		if (progressBar != null) {
			if (isPlayingPlaylist()) {
				progressBar.setEnabled(true);
				if (audioService.isPrepared()) {
					// Max is set before progress, since a SeekBar clamps progress to its current
					// max.
					progressBar.setMax(audioService.getDuration());
					// The title is reloaded only after the cached view was dropped by
					// playTrackAtIndex or onStop.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// Example: position 42000 and duration 180000 set progress 42000 of max 180000
					// and show both as formatted times.
					progressBar.setProgress(position != -1 ? position : 0);
					setElapsedTimeText(position != -1 ? formatTime(position) : "0:00");
					int duration = audioService.getDuration();
					setTimeTotal(duration != -1 ? formatTime(duration) : "0:00");
					if (audioService.isPlaying()) {
						// Removing before posting keeps only one pending update queued on the bar.
						progressBar.removeCallbacks(progressUpdater);
						progressBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					progressBar.setProgress(0);
				}
				// A new listener replaces the previous one on every call.
				progressBar.setOnSeekBarChangeListener(new AudioSeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				progressBar.setEnabled(false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The helper runs before super, which finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	private void startAudioService(String action) {
		// Without a connected service no intent is sent; the pause and stop callers pass a null
		// action only in that case, so a null action never reaches new Intent.
		if (audioService != null) {
			startService(new Intent(action, null, this, audioService.getClass()));
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.play) {
			// Play does nothing while the service is not connected.
			if (audioService != null) {
				// The playlist is handed over again in case it changed since it was set.
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// Resumes from the playlist's current index, or 0 when there is no playlist.
				intent.putExtra("net.mivorio.dev446828.app530265.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : 0);
				// The same PLAYER_TYPE value 0 is sent when binding in onStart.
				intent.putExtra("net.mivorio.dev446828.app530265.extra.PLAYER_TYPE", 0);
				startService(intent);
			}
		} else if (id == R.id.pause) {
			startAudioService(audioService != null ? audioService.getPauseAction() : null);
		} else if (id == R.id.prev || id == R.id.next) {
			// When the service is not playing this playlist, prev and next only move the local
			// cursor and redraw the rows, without starting playback.
			if (isPlayingPlaylist()) {
				startAudioService(id == R.id.prev ? audioService.getPrevAction() : audioService.getNextAction());
			} else if (playlist != null) {
				if (id == R.id.prev) {
					// Example: while the service plays another page, next moves this list's cursor
					// by one and redraws the rows without starting playback.
					playlist.previous();
				} else {
					playlist.next(NextReason.MANUAL);
				}
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Any order other than SEQUENTIAL counts as on, so the tap turns shuffle off.
			if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
				setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Each tap cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF.
			switch (getRepeatMode()) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			// ALL_TRACKS and any other mode go back to OFF.
			default:
				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			}
		}
	}

	/**
	 * The item id is the row's playlist index; the group id selects the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The group ids match those added in onCreateContextMenu: 1 ringtone, 2 notification, 3
		// alarm, 4 share, 6 info, 12 cache, 19 delete from cache.
		int trackIndex = item.getItemId();
		// Resolved once up front; for groups 1 to 3 setItemAsRingtone looks the item up again by
		// index.
		AudioItem audioItem = playlist != null ? playlist.getItem(trackIndex) : null;
		switch (item.getGroupId()) {
		case 1:
			setItemAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
			return true;
		case 2:
			setItemAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
			return true;
		case 3:
			setItemAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
			return true;
		case 4:
			if (audioItem != null) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, formatNowPlaying(audioItem));
				startActivity(shareIntent);
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			return true;
		case 6:
			if (audioItem != null) {
				// Stored first, because onPrepareDialog reads it and onSaveInstanceState keeps it
				// across recreation.
				pendingTrackItem = audioItem;
				// Shows the progress dialog; onPrepareDialog for id 3 starts the lookup.
				showDialog(3);
			}
			return true;
		case 12:
			// Only cacheable tracks are downloaded; without the bound service the request goes
			// by intent.
			if (audioItem != null && audioItem.isCacheable()) {
				if (audioCacheService != null) {
					audioCacheService.downloadAudio(audioItem.getUri(), false, false);
				} else {
					startService(new Intent("net.mivorio.dev446828.app530265.AudioCache.action.DOWNLOAD", null,
							getApplicationContext(), AudioCacheService.class)
							.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", audioItem.getUri()));
				}
			}
			return true;
		case 19:
			if (audioItem != null) {
				if (audioCacheService != null) {
					audioCacheService.deleteFromCache(audioItem.getUri());
				} else {
					startService(new Intent("net.mivorio.dev446828.app530265.AudioCache.action.DELETE", null,
							getApplicationContext(), AudioCacheService.class)
							.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", audioItem.getUri()));
				}
			}
			return true;
		default:
			// Ids outside these groups go to the superclass, whose default returns false.
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set first; every findViewById below depends on it.
		setContentView(R.layout.audio_list);

		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		// The controls are inflated in the stub's place; a layout without the stub skips both the
		// inflation and the title color.
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			View musicControls = viewStub.inflate();
			TextView titleView = (TextView) musicControls.findViewById(R.id.track_title);
			if (titleView != null) {
				titleView.setTextColor(ColorUtil.parseColor("#bebebe"));
			}
		}

		// The controls latch onto play, pause, prev, next, shuffle and repeat.
		for (int id : new int[] {R.id.play, R.id.pause, R.id.prev, R.id.next,
				R.id.indicator_shuffle_box, R.id.indicator_repeat_box}) {
			View view = findViewById(id);
			if (view != null) {
				view.setOnClickListener(this);
			}
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configureHomeButton(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "button_grid"));
			ActionBarHelper.applyStyle(this, actionBar, themeId);
		}

		// A long press on a row opens its context menu.
		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadResourceInto(backgroundImage, getResources(), R.drawable.audio104511_background_image);
		}

		// Reads the info-dialog fields under the same keys that onSaveInstanceState writes, so the
		// two lists of keys have to change together.
		if (savedInstanceState != null) {
			dialogShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastErrorSource = savedInstanceState.getString("LastBad7Html");
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			itemTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackGenre = savedInstanceState.getString("TrackInfoGenre");
			trackSummary = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoImage");
			scrollPosition = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Only a saved non-null title is shown; otherwise the layout's own text stays.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
		}

		autoPlayOnConnect = false;

		// With no playlist manager, the playlist is built straight from the resource arrays.
		playlist = new PlaylistExpander(this)
				.setName(PLAYLIST_NAME)
				.setTracks(this, R.array.Audio104511_track_files, R.array.Audio104511_track_titles,
						R.array.Audio104511_track_descriptions, R.array.Audio104511_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlayOrder())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		// Runs after the playlist is built, since the adapter is given that playlist.
		updateListAdapter(listView);

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The lifecycle and ad hooks run last, once the views and the playlist exist.
		ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		AdHelper.init(this);
	}

	/**
	 * Menu item ids carry the playlist index. The ringtone entry is offered only on devices with a
	 * phone; the cache entries only for cacheable tracks.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The context menu is registered only for the list view, so menuInfo here is an
		// AdapterContextMenuInfo whose position is the row index.
		int trackIndex = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		AudioItem audioItem = playlist != null ? playlist.getItem(trackIndex) : null;
		if (audioItem != null) {
			menu.setHeaderTitle(audioItem.getTitle());
			// All entries use order 0, so they appear in the order added, track info first.
			menu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
			if (ringtoneMenuEnabled && isPhoneAvailable()) {
				menu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
			}
			// The cache only for a cacheable track that is not a live stream.
			if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
				menu.add(12, trackIndex, 0, R.string.audio_context_menu_cache);
				menu.add(19, trackIndex, 0, R.string.audio_context_menu_delete_from_cache);
			}
		}
	}

	/**
	 * Dialogs are created once per id; their contents are filled in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			// Id 0 is the about dialog that ActionBarHelper.handleOptionsItem opens.
			return AboutDialog.create(this);
		case 2:
			// Kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogOkListener(this))
					.setOnCancelListener(new DialogDismissListener(this))
					.create();
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelDialogListener(this));
			return progressDialog;
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			// The provider may be null; the share item then stays a plain item handled in
			// onOptionsItemSelected.
			ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
			if (provider != null) {
				provider.setShareHistoryFileName("share_history.xml");
				// The share text is built when the menu is created, not when the user shares.
				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// Without a playlist manager there is nothing to refresh.
		menu.removeItem(R.id.refresh);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The helper runs before super.onDestroy; the task and views are released afterwards.
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (trackInfoTask != null) {
			// cancel(true) also interrupts a lookup that is already running.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (backgroundImage != null) {
			// The drawable is cleared so this destroyed activity's view no longer holds the
			// background bitmap.
			backgroundImage.setImageDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		playTrackAtIndex(position);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuItemId = item.getItemId();
		if (menuItemId == R.id.stop) {
			startAudioService(audioService != null ? audioService.getStopAction() : null);
		} else if (menuItemId == R.id.share) {
			// Sharing from the menu item builds fresh text when it is tapped.
			startActivity(createShareIntent());
		} else if (menuItemId == R.id.shuffle_mode_on) {
			setPlayOrder(PlayOrder.SHUFFLE, null);
		} else if (menuItemId == R.id.shuffle_mode_off) {
			setPlayOrder(PlayOrder.SEQUENTIAL, null);
		} else if (menuItemId == R.id.repeat_mode_off) {
			setRepeatMode(RepeatMode.OFF, null);
		} else if (menuItemId == R.id.repeat_mode_single) {
			setRepeatMode(RepeatMode.ONE_TRACK, null);
		} else if (menuItemId == R.id.repeat_mode_all) {
			setRepeatMode(RepeatMode.ALL_TRACKS, null);
		} else if (menuItemId == R.id.goto_current_track) {
			// Going to the current track always shows the no_current_track toast on this page.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		} else {
			// Other ids go to the shared helper first and only then to the superclass.
			return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void onPause() {
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// Saved on every pause, so updateListAdapter can restore the position in a later onCreate.
		saveListPosition();
	}

	/**
	 * Shows or hides one heading, line and text triple of the info dialog.
	 */
	private void showTrackInfoRow(int headingId, int lineId, int textId, String value) {
		// Example: a null or empty value hides the heading, the line and the text; the value is
		// still written into the text view.
		int visibility = value != null && value.length() > 0 ? View.VISIBLE : View.GONE;
		trackInfoView.findViewById(headingId).setVisibility(visibility);
		trackInfoView.findViewById(lineId).setVisibility(visibility);
		TextView textView = (TextView) trackInfoView.findViewById(textId);
		textView.setText(value);
		textView.setVisibility(visibility);
	}

	/**
	 * For id 2, each row shows only when its value is non-empty. For id 3, a lookup is started for
	 * pendingTrackItem: live streams use MetadataLoadTask unless their status page failed last,
	 * assets MetadataTask, other URIs StreamInfoLoadTask.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (dialogShowing && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				titleView.setText(itemTitle != null && itemTitle.length() > 0
						? itemTitle : getString(R.string.track_has_no_title));
				showTrackInfoRow(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackArtist);
				showTrackInfoRow(R.id.album_heading, R.id.album_line, R.id.album_text, trackAlbum);
				((TextView) trackInfoView.findViewById(R.id.year_heading)).setText(R.string.Audio104511_track_info_genre);
				showTrackInfoRow(R.id.year_heading, R.id.year_line, R.id.year_text, trackGenre);
				showTrackInfoRow(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackSummary);
				showTrackInfoRow(R.id.description_heading, R.id.description_line, R.id.description_text, trackDescription);
				ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
				// Posted so the scroll runs after the dialog has been laid out.
				scrollView.post(new ScrollToPositionRunnable(this, scrollView));
			}
		} else if (id == 3) {
			AudioItem item = pendingTrackItem;
			if (item == null) {
				// Without a pending item the error runnable is posted and no task starts.
				handler.post(new TrackInfoErrorRunnable(this));
			} else if (item.getTrackType().isLiveStream()) {
				// A station whose status page failed last gets its empty info at once.
				if (isDifferentFromLastError(item.getUri())) {
					MetadataLoadTask task = new MetadataLoadTask(new StationInfoCallback(this, item));
					trackInfoTask = task;
					// Stored before execute so onDestroy can cancel it.
					task.execute(item.getUri());
				} else {
					postTrackInfo(item, LoadResult.empty());
				}
			} else {
				TrackInfoCallback callback = new TrackInfoCallback(this, item);
				if (item.isAsset()) {
					MetadataTask task = new MetadataTask(callback);
					trackInfoTask = task;
					try {
						String folder = playlist.getFolder();
						// Example: folder audio and URI a.mp3 open audio/a.mp3, while an empty
						// folder opens the URI alone; if openFd throws, the task and item are
						// cleared and the item is shown without looked-up data.
						task.execute(getAssets().openFd(folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri()));
					} catch (IOException e) {
						trackInfoTask = null;
						pendingTrackItem = null;
						handler.post(new ShowTrackInfoRunnable(this, item));
					}
				} else {
					StreamInfoLoadTask task = new StreamInfoLoadTask(callback);
					trackInfoTask = task;
					task.execute(item.getUri());
				}
			}
		}
	}

	/**
	 * Checks the submenu entries matching the stored shuffle and repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		SubMenu subMenu = menuItem != null ? menuItem.getSubMenu() : null;
		if (subMenu != null) {
			subMenu.findItem(getPlayOrder() == PlayOrder.SEQUENTIAL
					? R.id.shuffle_mode_off : R.id.shuffle_mode_on).setChecked(true);
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		subMenu = menuItem != null ? menuItem.getSubMenu() : null;
		if (subMenu != null) {
			RepeatMode repeatMode = getRepeatMode();
			// Any repeat mode other than ONE_TRACK or ALL_TRACKS checks the off entry.
			subMenu.findItem(repeatMode == RepeatMode.ONE_TRACK ? R.id.repeat_mode_single
					: repeatMode == RepeatMode.ALL_TRACKS ? R.id.repeat_mode_all : R.id.repeat_mode_off)
					.setChecked(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ActivityLifecycleHelper.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Applied in onResume, after the adapter has been set.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Applied after super.onResume and then dropped, so a later resume does not jump back
			// to it.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("listState", getListView().onSaveInstanceState());
		// Only a pending lookup's item is saved; onCreate reads a missing key as null.
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastErrorSource);
		outState.putBoolean("ShowingTrackInfo", dialogShowing);
		// The dialog scroll offset is saved only while the track-info dialog is showing.
		if (dialogShowing && trackInfoView != null) {
			// Read from the scroll view at save time, so the restored dialog reopens at the same
			// offset.
			scrollPosition = trackInfoView.findViewById(R.id.scrollview).getScrollY();
			outState.putInt("TrackInfoScrollY", scrollPosition);
		}
		// These keys must stay identical to the ones onCreate reads.
		outState.putString("TrackInfoTitle", itemTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoGenre", trackGenre);
		outState.putString("TrackInfoShoutcast", trackSummary);
		outState.putString("TrackInfoImage", trackDescription);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		// Binds with the START action unless already binding.
		if (!serviceBinding) {
			// The flag is set before bindService, so a second onStart without an onStop in between
			// does not bind twice.
			serviceBinding = true;
			Intent playerIntent = new Intent("net.mivorio.dev446828.app530265.audio.action.START", null,
					this, AudioService.class);
			// PLAYER_TYPE 0 matches the value the play button sends.
			playerIntent.putExtra("net.mivorio.dev446828.app530265.extra.PLAYER_TYPE", 0);
			bindService(playerIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBinding) {
			cacheServiceBinding = true;
			bindService(new Intent("net.mivorio.dev446828.app530265.AudioCache.action.START", null,
					this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered while its field is null and unregistered in onStop.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("net.mivorio.dev446828.app530265.broadcast.STATE_CHANGED");
			intentFilter.addAction("net.mivorio.dev446828.app530265.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("net.mivorio.dev446828.app530265.broadcast.POSITION_CHANGED");
			intentFilter.addAction("net.mivorio.dev446828.app530265.broadcast.TRACK_CHANGED");
			intentFilter.addAction("net.mivorio.dev446828.app530265.broadcast.ERROR");
			// With only CATEGORY_DEFAULT in the filter, a broadcast matches when it carries no
			// category or only that one.
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio104511$AudioServiceReceiver(this);
			registerReceiver(audioServiceReceiver, intentFilter);
		}
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"net.mivorio.dev446828.app530265.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("net.mivorio.dev446828.app530265.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio104511$SetRingtoneReceiver(this);
			registerReceiver(setRingtoneReceiver, intentFilter);
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("net.mivorio.dev446828.app530265.AudioCache.broadcast.LOADED");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver gets the activity through its field rather than through a constructor.
			audioCacheServiceReceiver = new Audio104511$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, intentFilter);
		}

		// Runs last so the seek bar reflects the service if it is already bound.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelled and cleared, so the next start begins with no refresh running.
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		// A binding made in onStart is released here, connected or not.
		if (serviceBinding) {
			// Uses the same connection instance that bindService got in onStart.
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheServiceBinding) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
		}
		// Each unregistration pairs with a registration in onStart; without it the registered
		// receivers would outlive the stopped page.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		// Cached views are nulled so the next start looks them up again.
		trackTitleView = null;
		progressBar = null;
		ActivityLifecycleHelper.onStop(this);
	}
}
