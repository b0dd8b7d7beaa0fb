/*
 * Runs a list screen for one fixed set of tracks taken from resource arrays, and plays them
 * through a bound AudioService and an AudioCacheService. onCreate either builds the playlist
 * directly or, when the arrays need expanding, asks Audio99353_PlaylistManager to load or expand
 * it; that result arrives as a broadcast whose receiver installs the list. onStart binds both
 * services and registers four receivers, and onStop saves the list, unbinds and unregisters. User
 * actions become start-service intents to the audio service, and its broadcasts come back through
 * receivers that call this class's package-visible methods to update the title, seek bar, buttons
 * and rows. Shuffle and repeat modes are kept in a shared preferences file of their own, while
 * list scroll and playback position go to the activity's preferences.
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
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

public class Audio99353 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sEnabled = true;

	/**
	 * Static, so every instance shares it. onCreate asks it whether the action bar's home button
	 * acts as up.
	 */
	private static HomeUpChecker homeUpChecker = new HomeUpChecker();

	/**
	 * Package-visible so the receivers can move it. It is found lazily and set to null in onStop,
	 * so code must check for null between a stop and the next lookup.
	 */
	SeekBar seekBar;

	/**
	 * Found lazily by setTimeCurrent. stopTimeBlink does nothing until this lookup has happened.
	 */
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;

	private ImageButton playButton;
	private ImageButton pauseButton;

	private Audio99353$AudioServiceReceiver audioServiceReceiver;
	private Audio99353$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio99353$SetRingtoneReceiver setRingtoneReceiver;
	private Audio99353$AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * The activity's own list. The service may hold a different object for it, so code checks
	 * whether it is the same list with matches() rather than with ==.
	 */
	Playlist playlist;

	/**
	 * True when the track arrays need expanding through the playlist manager. It decides between
	 * loading and building the list in onCreate, and whether the list is saved in onStop and
	 * reloaded in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Read and cleared once by updateListAdapter; onCreate starts it false.
	 */
	boolean pendingAutoPlay;
	private boolean retainingInstance;

	private ImageView backgroundImage;

	/**
	 * Records a request for the refresh spinner made before the options menu existed.
	 * onCreateOptionsMenu replays it, and it is kept across restarts through instance state.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps its refresh item. When this is false the item is removed and
	 * refreshMenuItem stays null.
	 */
	private boolean needRefreshAction;
	/**
	 * The list view's state from onRestoreInstanceState. onResume applies it once and then clears
	 * it.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;

	CacheStateRefreshTask cacheSyncTask;

	private View trackInfoView;
	/**
	 * Scroll offset of the track-info dialog, saved with instance state and reapplied when the
	 * dialog's description is shown.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings are what dialog 2 shows. applyTrackInfo fills them, and they survive a
	 * restart through instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose details dialog 3 is loading. It is saved across a restart so the load can run
	 * again, and postTrackInfo clears it.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The running detail load, cancelled in onDestroy.
	 */
	TrackInfoLoadTask trackInfoTask;
	/**
	 * Declared volatile, so a write from any thread is visible to the main thread, which compares
	 * it in isDifferentFromLastBad; a live stream whose URI equals it gets an empty result instead
	 * of a new fetch.
	 */
	volatile String lastBadHtml;
	boolean showingTrackInfo;
	/**
	 * Added to each adapter position to turn it into a playlist index, both in click handling and
	 * in the context menu.
	 */
	private int listOffset;

	AudioService audioService;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;

	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it only once.
	 */
	int themeId = -1;
	/**
	 * Refreshed from the podcast preferences on every onStart.
	 */
	private StreamingMode streamType = StreamingMode.STREAM;
	/**
	 * One toast is reused, so rapid messages replace each other instead of queuing.
	 */
	private Toast toast = null;

	/**
	 * Set once the connection completes. onStop unbinds while this or serviceBinding is true and
	 * clears both.
	 */
	boolean serviceBound = false;
	/**
	 * True from bindService until the connection settles. It stops onStart from binding twice, and
	 * lets onStop unbind a connection that has not completed yet.
	 */
	private boolean serviceBinding = false;
	/**
	 * The last title given to setTrackTitle, kept even while the title view is missing. The
	 * receivers compare it against no_track, and it is saved with instance state.
	 */
	String statusText;

	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;

	boolean blinkVisible = false;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the main thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * The display rotation recorded in onCreate.
	 */
	private int lastRotation = -1;

	/**
	 * Defines callbacks for service binding, passed to bindService().
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection6(this);

	/**
	 * Bound in onStart whenever cacheServiceBound is false, and unbound in onStop.
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection5(this);

	/**
	 * Blinks the current-time text while playback is paused. startTimeBlink and stopTimeBlink
	 * drive it.
	 */
	ProgressTicker progressAnimator = new ProgressTicker(
			new VisibilityBlinkRunnable2(this));

	/**
	 * updateSeekBar posts this one second later, and only while the service is playing, so updates
	 * stop once playback stops.
	 */
	Runnable seekBarUpdater = new ProgressUpdateRunnable5(this);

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
					// For example, title "Song" with artist "A" and year "1999" gives "Song (A,
					// 1999)". The first detail present opens the parentheses, and each later one
					// is prefixed with ", ".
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
				// The URI is joined to the title with a single space.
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
		// Every path, including a null item, ends up inside listening_to, so the result holds at
		// least that string's own text.
		return getString(net.mivorio.dev446828.app530265.R.string.listening_to, text);
	}

	/**
	 * Checks external storage, the playlist and the index in that order, and refuses live streams
	 * and, on a device without a phone, the ringtone type. Otherwise it starts SetRingtoneService
	 * with the item, the playlist's folder and the type. Each refusal shows a long toast.
	 * ringtoneType must be one of the three RingtoneManager types, because getRingtoneTypeName
	 * throws for anything else.
	 */
	private void setItemAsRingtone(int trackIndex, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(net.mivorio.dev446828.app530265.R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								net.mivorio.dev446828.app530265.R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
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
							net.mivorio.dev446828.app530265.R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						net.mivorio.dev446828.app530265.R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(net.mivorio.dev446828.app530265.R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to read the saved JSON playlist if it is no older than maxAgeMillis. The
	 * playlist receiver installs the list on PLAYLIST_LOADED, and on PLAYLIST_NOT_LOADED it falls
	 * back to expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("net.mivorio.dev446828.app530265.Audio99353.PlaylistManager.action.LOAD", null,
				this, Audio99353_PlaylistManager.class);
		intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", "Audio99353_playlist.json");
		intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	void updateListAdapter(ListView listView) {
		// Set the list adapter on the list view so rows can be rendered
		if (listView != null) {

			// The first call creates the adapter; later calls hand the current list to the
			// existing adapter, so the rows follow whatever playlist is current.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						net.mivorio.dev446828.app530265.R.layout.audio_list_row_audio99353));
			} else {
				// This cast relies on PlaylistAdapter being the only adapter set on this list.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore the list view's scroll position
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				// listIndex and listTop are written by savePlaybackState, and both default to 0,
				// the top of the list.
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, top);
			}

			// pendingAutoPlay is consumed once. Track 0 starts only when the service is idle, or
			// busy with a different playlist. The flag is cleared even when nothing is started.
			if (pendingAutoPlay && playlist != null
					&& this.audioService != null) {
				boolean isPlayingPlaylist = playlist
						.matches(this.audioService.getPlaylist());
				if (this.audioService.isIdle()
						|| (this.audioService.shouldAutoPlayNewPlaylist() && !isPlayingPlaylist)) {
					playTrackAtIndex(0);
				}
				pendingAutoPlay = false;
			}
		}
	}

	/**
	 * item must not be null. A result is treated as usable only if it is a different object from
	 * LoadResult.empty(). The stream's statistics are joined with the platform line separator, and
	 * a status of 0 reads as offline. Artist, album and year are always blanked here, so dialog 2
	 * hides those sections.
	 */
	void applyTrackInfo(AudioItem item, LoadResult result) {
		if (result != null && result != LoadResult.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (result.getSongTitle().length() > 0) {
				// A non-empty song title goes below the item's title after one blank line.
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(result.getStatus() != 0
							? getString(net.mivorio.dev446828.app530265.R.string.metadata_status_online)
							: getString(net.mivorio.dev446828.app530265.R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(net.mivorio.dev446828.app530265.R.string.metadata_current_listeners,
							result.getCurrentListeners(), result.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(net.mivorio.dev446828.app530265.R.string.metadata_peak_listeners,
							result.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(net.mivorio.dev446828.app530265.R.string.metadata_max_listeners,
							result.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(net.mivorio.dev446828.app530265.R.string.metadata_bitrate,
							result.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the task and the pending item first, so a later onSaveInstanceState no longer records
	 * a load in progress. It then posts the dialog update to the main thread; even a caller
	 * already on that thread gets the dialog on a later pass of the loop.
	 */
	void postTrackInfo(AudioItem item,
			LoadResult loadResult) {
		trackInfoTask = null;
		pendingTrackItem = null;

		if (handler != null) {
			handler.post(new LoadedTrackDialogRunnable(this, item, loadResult));
		}
	}

	/**
	 * True only while the cache service is bound and a file exists at the path that service gives
	 * for the URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands newPlaylist to the service, carrying over the index of the track the service is on. If
	 * the playing list is not this activity's list and does not match newPlaylist, the method
	 * returns without touching the service.
	 */
	void syncPlayingPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist playingList = audioService.getPlaylist();
			if (playingList != null) {
				// sync() is called before every isSameInstance check in this method.
				Playlist.sync();
				// When the service already holds this activity's own list object, no index needs
				// carrying over; only the player state is copied.
				if (!playingList.isSameInstance(playlist)) {
					if (!playingList.matches(newPlaylist)) {
						return;
					}
					// The playing list's index is kept only if its item still matches the
					// service's current item. Otherwise the current item is found in newPlaylist
					// by equality, then by URI. For example, if index 3 now holds a different item
					// but the current item sits at index 5 of newPlaylist, index 5 becomes
					// current. Any other outcome leaves newPlaylist's own index unchanged.
					int trackIndex = playingList.getCurrentIndex();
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
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// This has to happen last as the playlist handles the setting
				// of the current track itself
				newPlaylist.setPlayerState(audioService.getState());
			}
			// With no playing list, newPlaylist is handed over as it is, without a player state.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * getListAdapter() must already be set, or this throws; the item is read from the adapter, not
	 * from the playlist.
	 */
	void playTrackAtIndex(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(
				trackIndex);

		if (item != null) {
			if (audioService != null) {

				// The service gets the list before the play intent, so TRACK_INDEX refers to this
				// list.
				audioService.setPlaylist(playlist);

				audioService.refreshPlaylist();
				audioService.setAutoResume(false);

				Intent intent = new Intent(audioService.getPlayAction(), null,
						Audio99353.this, audioService.getClass());
				intent.putExtra("net.mivorio.dev446828.app530265.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				// Clearing the title view makes the next updateSeekBar look it up again and copy
				// the service's now-playing text into it.
				trackTitleView = null;
				// If the service is not bound yet, the play intent also serves as the bind intent.
				// When it is bound, the seek bar is refreshed right away.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	void playFirstTrack() {
		playTrackAtIndex(0);
	}

	private void setTimeTotal(String value) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(net.mivorio.dev446828.app530265.R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(value);
		}
	}

	final void setTimeCurrent(String value) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(net.mivorio.dev446828.app530265.R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(value);
		}
	}

	void updatePlayPauseButtons(boolean isPlaying) {
		// Pause shows only when the service is playing this list, so playback of another list
		// still shows play here. Exactly one of the two buttons is visible whenever both exist.
		boolean showPause = (isPlaying && isPlayingPlaylist());

		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(net.mivorio.dev446828.app530265.R.id.play);
		}
		if (this.playButton != null) {
			if (showPause) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(net.mivorio.dev446828.app530265.R.id.pause);
		}
		if (this.pauseButton != null) {
			if (showPause) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	boolean isDifferentFromLastBad(String html) {
		// A null value counts as not different, so nothing is fetched for it.
		if (html != null && !html.equals(lastBadHtml)) {
			return true;
		}
		return false;
	}

	private void showToast(String message) {
		// Null or empty messages show nothing.
		if (message != null && message.length() > 0) {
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
	 * Applies the mode to the service, the activity's list, the indicator and the preferences.
	 * getRepeatMode reads the preferences first, so the stored value is the one that wins later.
	 * commit() writes synchronously.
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
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateShuffleIndicator(PlayOrder playlistMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(net.mivorio.dev446828.app530265.R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playlistMode) {
			case SHUFFLE:
				shuffleIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										net.mivorio.dev446828.app530265.R.drawable.ic_indicator_shuffle_on));
				break;

			case SEQUENTIAL:
			default:
				shuffleIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										net.mivorio.dev446828.app530265.R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Switching to shuffle reshuffles the activity's list. The service's list takes the same order
	 * when copyOrderFrom returns true, and shuffles itself otherwise, including when the activity
	 * has no list. The mode is then stored in preferences, where getPlaylistMode reads it first.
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
		ImageView repeatIndicator = (ImageView) findViewById(net.mivorio.dev446828.app530265.R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case ONE_TRACK:
				repeatIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										net.mivorio.dev446828.app530265.R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				repeatIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										net.mivorio.dev446828.app530265.R.drawable.ic_indicator_repeat_all));
				break;

			case OFF:
			default:
				repeatIndicator
						.setImageDrawable(getResources()
								.getDrawable(
										net.mivorio.dev446828.app530265.R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	void updateIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Throws IllegalArgumentException for any type besides the three RingtoneManager ones, and the
	 * exception reaches the caller of setItemAsRingtone.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(net.mivorio.dev446828.app530265.R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(net.mivorio.dev446828.app530265.R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(net.mivorio.dev446828.app530265.R.string.alarm_sound);
		default:
			break;
		}
		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
	}

	/**
	 * Builds an empty named playlist, makes it the manager's current one, and asks the manager to
	 * fill it from the four track arrays and save it to the JSON file afterwards. The spinner
	 * stays until the receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING error. If the builder
	 * returns null, a toast is shown and the adapter is refreshed with the existing list.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("net.mivorio.dev446828.app530265.Audio99353.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio99353_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this)
				.setName("Audio99353/playlist_530265_446828_99353")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			Audio99353_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILES_RES_ID",
					net.mivorio.dev446828.app530265.R.array.Audio99353_track_files);
			intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.TITLES_RES_ID",
					net.mivorio.dev446828.app530265.R.array.Audio99353_track_titles);
			intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					net.mivorio.dev446828.app530265.R.array.Audio99353_track_descriptions);
			intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					net.mivorio.dev446828.app530265.R.array.Audio99353_track_types);
			intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME",
					"Audio99353_playlist.json");
			intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this,
					net.mivorio.dev446828.app530265.R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	final void setTrackTitle(String title) {
		// The text is stored even when the view cannot be found, so it still reaches instance
		// state and the receivers' checks.
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(net.mivorio.dev446828.app530265.R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Reads the stored name with OFF as the default; valueOf throws if the stored name is not a
	 * RepeatMode. Because a default is given, the fallback to the playlist, then the service, then
	 * OFF is reached only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences preferences = getSharedPreferences(
				"net.mivorio.dev446828.app530265.AudioActivity",
				Context.MODE_PRIVATE);
		if (preferences != null) {
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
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
	 * Works like getRepeatMode, with SEQUENTIAL as the default and as the last fallback.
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
	 * Stores the first visible row and its pixel offset, for example row 12 scrolled 30 px up
	 * gives listIndex 12 and listTop -30, which updateListAdapter restores. Player state and
	 * current track are written only when there is a playlist.
	 */
	private void savePlaybackState() {
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// Compares with matches(), so an equal copy of the list held by the service counts as this
		// list.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	void stopTimeBlink() {
		if (progressAnimator != null && timeCurrentView != null) {
			progressAnimator.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isPhoneAvailable() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE counts as no phone.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the prepared service's now-playing text, leaving out the no_track text, and appends
	 * the URI when the item allows it. Without a prepared service, it formats the activity's
	 * current item. An empty result falls back to listening_to with the action bar title.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";
		if (audioService != null && audioService.isPrepared()) {
			String text = audioService.getNowPlayingText();
			if (text != null && text.length() > 0
					&& !text.equals(getString(net.mivorio.dev446828.app530265.R.string.no_track))) {
				nowPlaying = getString(net.mivorio.dev446828.app530265.R.string.listening_to, text);
			}
			AudioItem item = audioService.getCurrentItem();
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
				? getString(net.mivorio.dev446828.app530265.R.string.listening_to,
						ActionBarHelper.getTitle(this, themeId))
				: nowPlaying;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Without a menu item, the request is recorded so that onCreateOptionsMenu can show the
	 * spinner once the menu exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(net.mivorio.dev446828.app530265.R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			// The menu is not created yet; show the progress once it is
			startProgressWhenReady = true;
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(net.mivorio.dev446828.app530265.R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Looks the seek bar up again on each call, because onStop set it to null. The bar is enabled
	 * only while the service plays this list. A position or duration of -1 is shown as 0:00. The
	 * listener is installed again on each call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(net.mivorio.dev446828.app530265.R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					// The title is copied from the service only after playTrackAtIndex or onStop
					// has cleared the view, so it does not overwrite a title set by a receiver.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormat.format(position));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormat.format(duration));
					} else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						// Posted only while playing. ProgressUpdateRunnable5 decides whether to
						// keep updating.
						seekBar.postDelayed(seekBarUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("net.mivorio.dev446828.app530265.Audio99353.PlaylistManager.action.SAVE", null,
				this, Audio99353_PlaylistManager.class);
		intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", "Audio99353_playlist.json");
		// The manager saves its current playlist, so this list is made current before the intent
		// starts.
		Audio99353_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	void startTimeBlink() {
		if (progressAnimator != null) {
			progressAnimator.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The helper runs before the default back handling finishes the activity.
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// The current list is handed to the service again before playing, and playback starts
			// at the list's current index, or at 0 when there is no list.
			if (id == net.mivorio.dev446828.app530265.R.id.play) {
				if (this.audioService != null) {
					// Pass the play list to the audio service in case there have
					// been changes to it since it was set
					this.audioService.setPlaylist(playlist);
					this.audioService.refreshPlaylist();

					// Start playback
					Intent intent = new Intent(this.audioService.getPlayAction(), null, Audio99353.this,
							this.audioService.getClass());
					int firstTrackIndex = (playlist != null ? playlist
							.getCurrentIndex() : 0);
					intent.putExtra("net.mivorio.dev446828.app530265.extra.TRACK_INDEX",
							firstTrackIndex);
					intent.putExtra("net.mivorio.dev446828.app530265.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == net.mivorio.dev446828.app530265.R.id.pause) {
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getPauseAction(), null,
							Audio99353.this, this.audioService.getClass());
					startService(intent);
				}
			} else if (id == net.mivorio.dev446828.app530265.R.id.stop) {
				if (this.audioService != null) {
					// Stop playback
					Intent intent = new Intent(this.audioService.getStopAction(), null, Audio99353.this,
							this.audioService.getClass());
					startService(intent);
				}
			} else if (id == net.mivorio.dev446828.app530265.R.id.prev) {
				// While the service plays this list it moves to the previous track itself.
				// Otherwise only the list's cursor moves and the rows are redrawn, without
				// starting playback.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(this.audioService.getPrevAction(), null,
							Audio99353.this, this.audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this,
							net.mivorio.dev446828.app530265.R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == net.mivorio.dev446828.app530265.R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(this.audioService.getNextAction(), null,
							Audio99353.this, this.audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(NextReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this,
							net.mivorio.dev446828.app530265.R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == net.mivorio.dev446828.app530265.R.id.indicator_shuffle_box) {
				// The shuffle box toggles between the two orders. The repeat box below cycles OFF,
				// ONE_TRACK, ALL_TRACKS and back to OFF.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(
							PlayOrder.SHUFFLE,
							getString(net.mivorio.dev446828.app530265.R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(
							PlayOrder.SEQUENTIAL,
							getString(net.mivorio.dev446828.app530265.R.string.audio_shuffle_is_off));
				}
			} else if (id == net.mivorio.dev446828.app530265.R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF :
						setRepeatMode(
								RepeatMode.ONE_TRACK,
								getString(net.mivorio.dev446828.app530265.R.string.repeating_current_song));
						break;
					case ONE_TRACK :
						setRepeatMode(
								RepeatMode.ALL_TRACKS,
								getString(net.mivorio.dev446828.app530265.R.string.repeating_all_songs));
						break;
					case ALL_TRACKS :
						setRepeatMode(RepeatMode.OFF,
								getString(net.mivorio.dev446828.app530265.R.string.repeat_is_off));
						break;
					default :
						break;
				}
			}
		}
	}

	/**
	 * The item id carries the adapter position that onCreateContextMenu passed to menu.add, and
	 * the group id picks the action. Every known group returns handled, even when its feature flag
	 * is off, so super is not called for them.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		int itemPosition = item.getItemId();
		// A menu item id of -1 falls through to the default handling.
		if (itemPosition != -1) {
			itemPosition += listOffset;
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
							AudioItem shareItem = playlist
									.getItem(itemPosition);
							if (shareItem != null) {
								String nowPlaying = formatNowPlaying(shareItem);
								if (nowPlaying.length() == 0) {
									nowPlaying = getString(
											net.mivorio.dev446828.app530265.R.string.listening_to,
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
										net.mivorio.dev446828.app530265.R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this,
									net.mivorio.dev446828.app530265.R.string.error_no_playlist,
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
							infoItem.getTrackType().isLiveStream();
							pendingTrackItem = infoItem;
							showDialog(3);
						}
					}
					handled = true;
					break;
				case 11 :
					if (playlist != null) {
						AudioItem playItem = playlist
								.getItem(itemPosition);
						if (playItem != null) {
							if (playItem.isCacheable()
									&& !playItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									// The third argument matches the AUTOPLAY extra of the intent
									// path below. When the download or cache lookup finishes, the
									// cache receiver plays the track only if it is in the current
									// playlist.
									audioCacheService.downloadAudio(playItem.getUri(),
											false, true);
								} else {
									// When the cache service is not bound, the same request goes
									// out as a start-service intent.
									Intent intent = new Intent(
											"net.mivorio.dev446828.app530265.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra(
											"net.mivorio.dev446828.app530265.extra.FROM_URI",
											playItem.getUri());
									intent.putExtra(
											"net.mivorio.dev446828.app530265.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					handled = true;
					break;
				case 12 :
					if (playlist != null) {
						AudioItem playItem = playlist
								.getItem(itemPosition);
						if (playItem != null) {
							if (playItem.isCacheable()
									&& !playItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.downloadAudio(playItem.getUri(),
											false, false);
								} else {
									Intent intent = new Intent(
											"net.mivorio.dev446828.app530265.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra(
											"net.mivorio.dev446828.app530265.extra.FROM_URI",
											playItem.getUri());
									intent.putExtra(
											"net.mivorio.dev446828.app530265.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					handled = true;
					break;
				case 13 :
					if (playlist != null
							&& audioCacheService != null) {
						AudioItem playItem = playlist
								.getItem(itemPosition);
						if (playItem != null) {
							audioCacheService.cancelDownload(playItem.getUri());
						}
					}
					handled = true;
					break;
				case 14 :
					playTrackAtIndex(itemPosition);
					handled = true;
					break;
				case 15 :
					playTrackAtIndex(itemPosition);
					handled = true;
					break;
				case 16 :
					// Pause and stop act only when the row is the service's current track in this
					// very list.
					if (audioService != null && playlist != null
					&& playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(itemPosition)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null,
								Audio99353.this, audioService.getClass());
						startService(intent);
					}
					handled = true;
					break;
				case 17 :
					if (audioService != null && playlist != null
					&& playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(itemPosition)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null,
								Audio99353.this, audioService.getClass());
						startService(intent);
					}
					handled = true;
					break;
				case 18 :
					// Resets the cached playback progress for the row's URI to 0. For the current
					// track of the playing list, it also seeks the player to 0. The rows are
					// redrawn only when something was reset.
					if (audioService != null && playlist != null) {
						boolean resume;
						if (playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(itemPosition)) {
							audioService.refreshPlaylist();
							audioService.setAutoResume(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(
										playlist.getItemUri(itemPosition), 0);
							}
							resume = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getItemUri(itemPosition), 0);
							resume = true;
						} else {
							resume = false;
						}

						if (resume) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					handled = true;
					break;
				case 19 :
					if (playlist != null) {
						AudioItem playItem = playlist
								.getItem(itemPosition);
						if (playItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteFromCache(playItem
										.getUri());
							} else {
								Intent intent = new Intent(
										"net.mivorio.dev446828.app530265.AudioCache.action.DELETE", null,
										getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"net.mivorio.dev446828.app530265.extra.FROM_URI",
								playItem.getUri());
								startService(intent);
							}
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
		super.onCreate(savedInstanceState);
		// The music controls come from a ViewStub. setInflatedId(NO_ID) lets the inflated layout
		// keep its own id.
		setContentView(net.mivorio.dev446828.app530265.R.layout.audio_list);

		ViewStub viewStub = (ViewStub) findViewById(net.mivorio.dev446828.app530265.R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(net.mivorio.dev446828.app530265.R.layout.music_controls);
			viewStub.setInflatedId(View.NO_ID);
			View musicControls = viewStub.inflate();
			if (musicControls == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) musicControls
						.findViewById(net.mivorio.dev446828.app530265.R.id.track_title);
				if (trackTitleView != null) {
					try {
						// parseColor may throw IllegalArgumentException, which is caught here so a
						// bad color only leaves the default.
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
			this.playButton = (ImageButton) findViewById(net.mivorio.dev446828.app530265.R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(net.mivorio.dev446828.app530265.R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}

		ImageButton button;

		button = (ImageButton) findViewById(net.mivorio.dev446828.app530265.R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(net.mivorio.dev446828.app530265.R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		View view;
		view = findViewById(net.mivorio.dev446828.app530265.R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		view = findViewById(net.mivorio.dev446828.app530265.R.id.indicator_repeat_box);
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

		backgroundImage = (ImageView) findViewById(net.mivorio.dev446828.app530265.R.id.background_image);
		if (backgroundImage != null) {
			BitmapLoader.loadResourceInto(backgroundImage, getResources(), net.mivorio.dev446828.app530265.R.drawable.audio99353_background_image);
		}

		boolean restoringTrackInfo;
		// restoringTrackInfo is true when a detail load was pending or dialog 2 was open. The
		// playlist load below then uses a max age of 0.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			restoringTrackInfo = pendingTrackItem != null ? true : this.showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState
					.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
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

		pendingAutoPlay = false;

		// If the manager is already loading or expanding, no new request is made; the running one
		// reports through the receiver registered in onStart.
		boolean waitForPlaylist = Audio99353_PlaylistManager
				.isLoadingOrExpanding(Audio99353.this);
		if (!waitForPlaylist) {
			this.playlistExpandable = Playlist
					.isExpandable(this,
							net.mivorio.dev446828.app530265.R.array.Audio99353_track_types,
							net.mivorio.dev446828.app530265.R.array.Audio99353_track_files);
			if (playlistExpandable) {
				this.needRefreshAction = true;
				// A saved playlist may be reused for up to a day unless track
				// info is being restored
				this.loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
			} else {

				// Lists that need no expanding are built in place from the four arrays, so nothing
				// waits on the manager.
				this.playlist = new PlaylistExpander(this)
						.setName("Audio99353/playlist_530265_446828_99353")
						.setTracks(this,
								net.mivorio.dev446828.app530265.R.array.Audio99353_track_files,
								net.mivorio.dev446828.app530265.R.array.Audio99353_track_titles,
								net.mivorio.dev446828.app530265.R.array.Audio99353_track_descriptions,
								net.mivorio.dev446828.app530265.R.array.Audio99353_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			// After a restart these flags come from the saved state, so they are computed here
			// only on a fresh start.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist
						.isExpandable(this,
								net.mivorio.dev446828.app530265.R.array.Audio99353_track_types,
								net.mivorio.dev446828.app530265.R.array.Audio99353_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			if (Audio99353_PlaylistManager.isExpanding(Audio99353.this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(net.mivorio.dev446828.app530265.R.id.contentLayout));

		AdHelper.init(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Items are added with the adapter position as their id; listOffset turns that into a playlist
	 * index. The cast assumes the menu comes from the list view registered in onCreate.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackIndex = info.position + listOffset;
		if (playlist != null) {

			boolean hasValidTrackIndex = playlist.isValidIndex(trackIndex);
			if (hasValidTrackIndex) {
				AudioItem audioItem = playlist.getItem(trackIndex);

				if (audioItem != null) {
					menu.setHeaderTitle(audioItem
							.getTitle());

					// Add menu item to display track information
					menu.add(6,
							info.position, 0, net.mivorio.dev446828.app530265.R.string.audio_context_menu_track_info);

				} else {
					menu.setHeaderTitle(net.mivorio.dev446828.app530265.R.string.audio_context_menu_title);
				}

				// The ringtone item is offered only on a device with a phone, which matches the
				// check in setItemAsRingtone.
				if (ringtoneMenuEnabled && isPhoneAvailable()) {

					// Add the menu item to set a ringtone
					menu.add(1,
							info.position, 0, net.mivorio.dev446828.app530265.R.string.audio_context_menu_ringtone);
				}

				if (notificationMenuEnabled) {

					// Add the menu item to set a notification sound
					menu.add(
							2,
							info.position,
							0,
							net.mivorio.dev446828.app530265.R.string.audio_context_menu_notification_sound);
				}

				if (alarmMenuEnabled) {

					// Add the menu item to set an alarm sound
					menu.add(3,
							info.position, 0, net.mivorio.dev446828.app530265.R.string.audio_context_menu_alarm_sound);
				}

				if (shareMenuEnabled) {

					// Add the menu item to share what's playing
					menu.add(4,
							info.position, 0, net.mivorio.dev446828.app530265.R.string.audio_context_menu_share);
				}

				// Playback for every track; the cache only for a cacheable track that is not a live stream
				menu.add(14, info.position, 0, net.mivorio.dev446828.app530265.R.string.audio_context_menu_play);
				menu.add(16, info.position, 0, net.mivorio.dev446828.app530265.R.string.audio_context_menu_pause);
				menu.add(17, info.position, 0, net.mivorio.dev446828.app530265.R.string.audio_context_menu_stop);
				if (audioItem != null && audioItem.isCacheable()
						&& !audioItem.getTrackType().isLiveStream()) {
					menu.add(11, info.position, 0, net.mivorio.dev446828.app530265.R.string.audio_context_menu_cache_and_play);
					menu.add(12, info.position, 0, net.mivorio.dev446828.app530265.R.string.audio_context_menu_cache);
					menu.add(13, info.position, 0, net.mivorio.dev446828.app530265.R.string.audio_context_menu_cancel_cache);
					menu.add(18, info.position, 0, net.mivorio.dev446828.app530265.R.string.audio_context_menu_evict_from_cache);
					menu.add(19, info.position, 0, net.mivorio.dev446828.app530265.R.string.audio_context_menu_delete_from_cache);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Dialog 0 is About, dialog 2 shows track details, and dialog 3 is the progress dialog
		// that onPrepareDialog uses to start the detail load.
		case 0: {
			dialog = AboutDialog.create(this);
			break;
		}
		case 2: {
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll offset.
			trackInfoView = inflater.inflate(
					net.mivorio.dev446828.app530265.R.layout.audio_track_info, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(net.mivorio.dev446828.app530265.R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new ResetFlagClickListener2(this))
					.setOnCancelListener(
							new ResetFlagCancelListener2(this));
			dialog = builder.create();
			break;
		}
		case 3: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			String message = getString(net.mivorio.dev446828.app530265.R.string.getting_track_info);
			progressDialog.setMessage(message);
			progressDialog.setIndeterminate(true);

			progressDialog
					.setOnCancelListener(new CancelTaskCancelListener2(
							this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(net.mivorio.dev446828.app530265.R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem item = menu.findItem(net.mivorio.dev446828.app530265.R.id.share);
            if (item != null) {
                // The share intent is built when the menu is created, so it shows what was playing
                // at that moment.
                ShareActionProvider provider =
                        (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(net.mivorio.dev446828.app530265.R.id.share);
        }

		inflater.inflate(net.mivorio.dev446828.app530265.R.menu.default_options_menu, menu);

        // The refresh item is kept only when needed, and a spinner request made before the menu
        // existed is applied here.
        if (needRefreshAction) {
		    refreshMenuItem = menu.findItem(net.mivorio.dev446828.app530265.R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(net.mivorio.dev446828.app530265.R.id.refresh);
        }

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityLifecycleHelper.onDestroy(this);

		super.onDestroy();

		// Runs after super.onDestroy; a cancelled load no longer reaches the dialogs.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;

		this.audioService = null;

		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Clicks that map to a negative playlist index are ignored.
        int index = listOffset + position;
        if (index >= 0) {
            playTrackAtIndex(index);
        }
        super.onListItemClick(l, v, position, id);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		int menuItemId = item.getItemId();
		// The shuffle items do not set handled, so they are also passed to ActionBarHelper and
		// super. The repeat items count as handled only when there is a playlist.
		switch (menuItemId) {
			case net.mivorio.dev446828.app530265.R.id.stop :
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getStopAction(),
							null, Audio99353.this,
							this.audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case net.mivorio.dev446828.app530265.R.id.refresh :
				// The scroll position is saved before expanding, so the rebuilt list can restore
				// it in updateListAdapter.
				savePlaybackState();
				expandPlaylist();
				handled = true;
				break;
			case net.mivorio.dev446828.app530265.R.id.share :
				startActivity(createShareIntent());
				handled = true;
				break;
			case net.mivorio.dev446828.app530265.R.id.shuffle_mode_on :
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case net.mivorio.dev446828.app530265.R.id.shuffle_mode_off :
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			case net.mivorio.dev446828.app530265.R.id.repeat_mode_off :
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case net.mivorio.dev446828.app530265.R.id.repeat_mode_single :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case net.mivorio.dev446828.app530265.R.id.repeat_mode_all :
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case net.mivorio.dev446828.app530265.R.id.goto_current_track :
				if (playlist != null) {
					AudioService audioService = this.audioService;
				}
				Toast.makeText(
						this,
						net.mivorio.dev446828.app530265.R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default :
				break;
		}

		if (!handled) {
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
		// The scroll position is saved on each pause, so updateListAdapter can restore it.
		savePlaybackState();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each of the artist, album, year, shoutcast and description sections has a heading, a
		// line and a text view, which are shown together when the value is non-empty and hidden
		// together otherwise.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {

				TextView textView = (TextView) trackInfoView
						.findViewById(net.mivorio.dev446828.app530265.R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView
								.setText(getString(net.mivorio.dev446828.app530265.R.string.track_has_no_title));
					}
				}

				View view;

				view = trackInfoView
						.findViewById(net.mivorio.dev446828.app530265.R.id.artist_heading);
				View artistLineView = trackInfoView
						.findViewById(net.mivorio.dev446828.app530265.R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView
						.findViewById(net.mivorio.dev446828.app530265.R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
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
						.findViewById(net.mivorio.dev446828.app530265.R.id.album_heading);
				View albumLineView = trackInfoView
						.findViewById(net.mivorio.dev446828.app530265.R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView
						.findViewById(net.mivorio.dev446828.app530265.R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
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
						.findViewById(net.mivorio.dev446828.app530265.R.id.year_heading);
				View yearLineView = trackInfoView
						.findViewById(net.mivorio.dev446828.app530265.R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView
						.findViewById(net.mivorio.dev446828.app530265.R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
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
						.findViewById(net.mivorio.dev446828.app530265.R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView
						.findViewById(net.mivorio.dev446828.app530265.R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView
						.findViewById(net.mivorio.dev446828.app530265.R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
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
						.findViewById(net.mivorio.dev446828.app530265.R.id.description_heading);
				View descriptionLineView = trackInfoView
						.findViewById(net.mivorio.dev446828.app530265.R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView
						.findViewById(net.mivorio.dev446828.app530265.R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(net.mivorio.dev446828.app530265.R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after layout, when the saved offset
							// can be reached.
							scrollView.post(new ScrollToSavedOffsetRunnable(this, scrollView));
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
			// Dialog 3 starts the detail load that fits the item: stream status for a live stream,
			// embedded tags read from an asset file, or stream info for anything else. Each path
			// reports back through a callback. If there is no pending item, an error toast is
			// posted.
			AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					if (isDifferentFromLastBad(item.getUri())) {
						pendingTrackItem = item;
						StatusPageListener callback = new StatusPageListener(
								this, item);
						MetadataLoadTask task = new MetadataLoadTask(
								callback);
						trackInfoTask = task;
						task.execute(new String[]{item.getUri()});
					} else {
						// A URI equal to lastBadHtml is not fetched again; the dialog gets an
						// empty result instead.
						postTrackInfo(item,
								LoadResult.empty());
					}
				} else {
					pendingTrackItem = item;
					TrackInfoCallback3 callback = new TrackInfoCallback3(
							this, item);

					if (item.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						trackInfoTask = task;

						try {
							String assetFilename = item.getUri();
							// The playlist's folder, or the page's own while it is still loading after
							// a restart. A non-empty asset folder is prefixed, e.g. folder "a" and file
							// "b.mp3" give "a/b.mp3".
							String folder = playlist != null ? playlist.getFolder() : "Audio99353";
							if (folder != null && !"".equals(folder)) {
								assetFilename = folder + "/" + assetFilename;
							}
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetFilename)});
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new ShowTrackDialogRunnable(this, item));
							}
						}
					} else {
						StreamInfoLoadTask task = new StreamInfoLoadTask(callback);
						trackInfoTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			} else {
				if (handler != null) {
					handler.post(new TrackInfoErrorToastRunnable2(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SubMenu subMenu;
		MenuItem menuItem;

		// Each time the menu opens, the submenu entries for the stored shuffle and repeat modes
		// are checked.
		menuItem = menu.findItem(net.mivorio.dev446828.app530265.R.id.shuffle_mode);
		if (menuItem != null) {
			subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder preferredPlaylistMode = getPlaylistMode();

				MenuItem subMenuItem = subMenu.findItem(preferredPlaylistMode == PlayOrder.SEQUENTIAL ? net.mivorio.dev446828.app530265.R.id.shuffle_mode_off : net.mivorio.dev446828.app530265.R.id.shuffle_mode_on);
				if (subMenuItem != null) {

					subMenuItem.setChecked(true);
				}
			}
		}

		menuItem = menu.findItem(net.mivorio.dev446828.app530265.R.id.repeat_mode);
		if (menuItem != null) {
			subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode preferedRepeatMode = getRepeatMode();
				int preferredItemId;
				switch (preferedRepeatMode) {
				case ONE_TRACK:
					preferredItemId = net.mivorio.dev446828.app530265.R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					preferredItemId = net.mivorio.dev446828.app530265.R.id.repeat_mode_all;
					break;
				case OFF:
				default:
					preferredItemId = net.mivorio.dev446828.app530265.R.id.repeat_mode_off;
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

		// After a restart, an expandable list is synced with the manager again: EXPANDED status
		// expands it once more and SAVED reloads a file up to a day old. Other statuses do
		// nothing.
		if (this.playlistExpandable) {
			ActivityLifecycleHelper.onRestart();

			PlaylistStatus status = Audio99353_PlaylistManager
					.readStatus(Audio99353.this);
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
		// Applied and cleared in onResume, after the list has been set up again.
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			getListView().onRestoreInstanceState(listState);
			this.listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list's scroll state is saved, along with the detail fields and flags that onCreate
		// reads back.
		this.listState = getListView().onSaveInstanceState();

		outState.putParcelable("listState", this.listState);

		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", this.lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The scroll offset is read from the dialog only while it is open; otherwise the last
		// stored value is saved.
		if (showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView
					.findViewById(net.mivorio.dev446828.app530265.R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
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

		streamType = PodcastPreferences.getStreamingMode(this);

		// Binding is skipped while a connection exists or is being set up, so repeated starts do
		// not bind twice.
		if (!this.serviceBound && !this.serviceBinding) {
			this.serviceBinding = true;
			Intent playerIntent = new Intent("net.mivorio.dev446828.app530265.audio.action.START", null,
					this, AudioService.class);
			playerIntent.putExtra("net.mivorio.dev446828.app530265.extra.PLAYER_TYPE", 0);
			bindService(playerIntent, audioConnection,
					Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound while the activity is started; its connection loads this
		// page's cache file.
		if (!this.cacheServiceBound) {
			bindService(new Intent("net.mivorio.dev446828.app530265.AudioCache.action.START", null, this,
					AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// onStop unregisters and nulls each receiver, so these null checks register each one once
		// per start.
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
			audioServiceReceiver = new Audio99353$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"net.mivorio.dev446828.app530265.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("net.mivorio.dev446828.app530265.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio99353$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"net.mivorio.dev446828.app530265.Audio99353.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter
					.addAction("net.mivorio.dev446828.app530265.Audio99353.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter
					.addAction("net.mivorio.dev446828.app530265.Audio99353.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter
					.addAction("net.mivorio.dev446828.app530265.Audio99353.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("net.mivorio.dev446828.app530265.Audio99353.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio99353$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("net.mivorio.dev446828.app530265.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("net.mivorio.dev446828.app530265.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver is built without the activity, so the field is set before
			// registration; it must not be null when a broadcast arrives.
			audioCacheServiceReceiver = new Audio99353$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, intentFilter);
		}

		// Runs last so the controls match the service if it is already connected.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// An expandable list is saved unless the manager is already saving or expanding it.
		if (playlistExpandable) {
			if (!Audio99353_PlaylistManager.isSavingOrExpanding(Audio99353.this)) {
				savePlaylist();
			}
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Unbinding also covers a bind that has not connected yet; both flags are then cleared so
		// the next onStart binds again.
		if (serviceBound || serviceBinding) {
			unbindService(audioConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
		}
		if (this.cacheServiceBound) {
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

		// The cached views are dropped so they are looked up again after a restart.
		this.trackTitleView = null;

		this.seekBar = null;

		hideRefreshProgress();
		ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
