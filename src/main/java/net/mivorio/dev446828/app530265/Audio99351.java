/*
 * Runs the audio list screen: it builds a playlist from resource arrays, or has the playlist
 * manager service load or expand it, shows it in a list, and drives a bound AudioService for
 * playback and a bound AudioCacheService for downloads. onStart binds both services and registers
 * four broadcast receivers that call back into the package-visible fields and methods here; onStop
 * unbinds, unregisters and clears the cached views. Shuffle and repeat choices are stored in
 * shared preferences and copied onto both the activity's list and the player's list. Context-menu
 * and options-menu items lead to ringtone, share, cache, playback and track-info actions, the last
 * shown through managed dialogs 3 and 2.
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

public class Audio99351 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Shared by every instance; onCreate asks it whether the home button should act as up.
     */
    private static HomeUpChecker homeUpChecker = new HomeUpChecker();
    /**
     * Stays -1 until onCreate reads the theme from ActionBarHelper; the share fallback title is
     * also looked up with it.
     */
    int themeId = -1;
    /**
     * Read again from PodcastPreferences in each onStart.
     */
    private StreamingMode streamType = StreamingMode.STREAM;

	private View trackInfoView = null;
	private static boolean sTrackInfoEnabled = true;
	/**
	 * Scroll offset of the track-info dialog, written in onSaveInstanceState while the dialog
	 * shows and read back in onCreate with 0 as default.
	 */
	int trackInfoScrollY;
	/**
	 * These six texts are what dialog 2 shows; onPrepareDialog hides the heading, line and text of
	 * each one that is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * onPrepareDialog fills dialog 2 only while this is true; it is saved and restored with the
	 * instance state.
	 */
	boolean showingTrackInfo;
	/**
	 * The item whose info is being fetched: set before showDialog(3), cleared when a result is
	 * posted, and saved under GettingTrackInfo.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running info fetch, cancelled in onDestroy and cleared when its result is posted.
	 */
	TrackInfoLoadTask trackInfoLoadTask;
	/**
	 * Compared against a live item's URI by isDifferentFromLastBad, and carried across recreation under the
	 * "LastBad7Html" state key.
	 */
	volatile String lastBad7Html = null; // saved
	/**
	 * Created once by showToast and reused, so each new message replaces the text of the same
	 * toast.
	 */
	private Toast toast = null;

    /**
     * bindRequested marks an audio bind already asked for, so onStart does not ask again before
     * the connection reports; onStop clears it together with serviceBound.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    boolean cacheServiceBound = false;

	/**
	 * Stays null until the connection delivers the service, and onDestroy clears it again, so
	 * callers check for null.
	 */
	AudioService audioService = null;
	AudioCacheService audioCacheService = null;

    /**
     * Each of the four menu flags gates both adding a context-menu entry and acting on it;
     * shareMenuEnabled gates the share action in the options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean shareEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareMenuEnabled = true;
	/**
	 * Cleared in onCreate; refreshListAdapter acts on it only once both a list and the service are
	 * present.
	 */
	boolean pendingAutoPlay = false;
    Playlist playlist;
    private boolean retainingConfiguration = false;
    /**
     * Points at the options menu's refresh item only while that item exists; progressWhenReady
     * remembers a spinner asked for before then.
     */
    private MenuItem refreshMenuItem;
    private boolean progressWhenReady = false;
    /**
     * Keeps the refresh item in the options menu; it is set from whether the list is expandable,
     * or restored from saved state.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable = false;
    /**
     * List scroll state held from onRestoreInstanceState until onResume applies it once.
     */
    private Parcelable listState;
    boolean blinkVisible = false;
    /**
     * Cancelled and cleared in onStop.
     */
    CacheStateSyncTask cacheSyncTask;
    /**
     * View references found lazily by id; onStop clears trackTitleView and seekBar, and playTrack
     * clears trackTitleView, so later calls look them up again.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView backgroundImage;
    /**
     * Built when the activity is constructed, normally on the main thread, so runnables posted to
     * it run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Last text put in the title view, even when no view exists; saved across recreation and
     * compared with the no-track string by the audio receiver.
     */
    String statusText;

    private ServiceConnection audioConnection = new AudioServiceConnection5(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);

    /**
     * The audio receiver starts it on Paused and stops it on the other states to blink the current
     * time label.
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkTask(this));

    private Audio99351$AudioServiceReceiver audioServiceReceiver;
    private Audio99351$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio99351$SetRingtoneReceiver setRingtoneReceiver;
    private Audio99351$AudioCacheServiceReceiver audioCacheServiceReceiver;

    /**
     * Display rotation read at the end of onCreate.
     */
    private int rotation = -1;
    /**
     * Private and never assigned again here, so list positions and playlist indexes are equal.
     */
    private int listOffset = 0;

    /**
     * updateSeekBar posts this on the seek bar one second ahead while the service is playing.
     */
    Runnable seekUpdater = new ProgressUpdateTask(this);

    /**
     * Builds the listening_to text for an item: the title, then album, artist and year in
     * parentheses joined by commas, then the URI when the item shares its URL. For example title T
     * with no album, artist A and year Y gives "T (A, Y)" inside listening_to. An item without a
     * title uses its URI as the whole name.
     */
    private String buildNowPlayingText(AudioItem item)
    {
    	String nowPlayingText = "";
    	// A null item still gets the listening_to wrapper around an empty name.
    	if (item == null)
    		return getString(R.string.listening_to, nowPlayingText);
    	String itemName = item.getTitle();
    	boolean showUri = true;
    	if (itemName != null && itemName.length() > 0)
    	{
    		nowPlayingText = itemName;
	    	String album = item.getAlbum();
	    	String artist = item.getArtist();
	    	String year = item.getYear();
	    	boolean hasAlbum = album != null && album.length() > 0;
	    	boolean hasArtist = artist != null && artist.length() > 0;
	    	boolean hasYear = year != null && year.length() > 0;
	    	if (hasAlbum || hasArtist || hasYear)
	    	{
	    		nowPlayingText += " (";
	    		if (hasAlbum)
	    		{
	    			nowPlayingText += album;
	    			if (hasArtist)
	        			nowPlayingText += ", " + artist;
	    			if (hasYear)
	        			nowPlayingText += ", " + year;
	    		}
	    		else if (hasArtist)
	    		{
	        		nowPlayingText += artist;
	    			if (hasYear)
	        			nowPlayingText += ", " + year;
	    		}
	    		else if (hasYear)
	    		{
	        		nowPlayingText += year;
	    		}
	    		nowPlayingText += ")";
	    	}
    	}
    	else
    	{
    		// Without a title the URI becomes the name and showUri is cleared so it is not
    		// appended a second time; with neither, the name stays empty.
    		String uri = item.getUri();
    		if (uri != null && uri.length() > 0)
    		{
    			itemName = item.getUri();
        		nowPlayingText = itemName;
    		}
    		showUri = false;
    	}
    	if (showUri && item.isUrlShared())
    	{
    		if (nowPlayingText.length() > 0)
    			nowPlayingText += " ";
    		nowPlayingText += item.getUri();
    	}
    	return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Hands the item at index which to SetRingtoneService for the given RingtoneManager type.
     * Before that it shows a toast and stops when external storage is not mounted, there is no
     * list or item, the item is a live stream, or a ringtone is asked for on a device without
     * telephony.
     */
    private void setRingtone(int which, int type)
    {
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    	{
        	if (playlist != null)
        	{
	        	// An index out of range gives null, which leads to the could-not-get-item toast
	        	// instead of reaching getItem.
	        	AudioItem item = playlist.isValidIndex(which) ? playlist.getItem(which) : null;
	        	if (item != null)
	        	{
	    			if (item.getTrackType().isLiveStream())
	    			{
	    				String typeString = ringtoneTypeName(type);
	    				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeString), Toast.LENGTH_LONG).show();
	    			}
	    			else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
	    				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	    			else
	    			{
		    			Intent intent = new Intent(this, SetRingtoneService.class);
		    	    	intent.putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.AUDIO_ITEM", item);
		    	    	// The playlist's folder goes with the item so the service can locate the
		    	    	// item's file relative to it.
		    	    	intent.putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		    	    	intent.putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.RINGTONE_TYPE", type);
		        		startService(intent);
	    			}
	        	}
	        	else
	    			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        	}
        	else
    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    	}
    	else
    	{
			String typeString = ringtoneTypeName(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeString), Toast.LENGTH_LONG).show();
    	}
    }

	/**
	 * Asks the playlist manager to load the page's saved JSON list with maxAge as
	 * MAX_AGE_MILLISECS; callers pass a day, or 0 while track info was on screen. The result comes
	 * back through the broadcasts that the playlist receiver handles.
	 */
	private void startLoadPlaylist(long maxAge)
	{
		Intent intent = new Intent("net.mivorio.dev446828.app530265.Audio99351.PlaylistManager.action.LOAD", null, this, Audio99351_PlaylistManager.class);
		intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", "Audio99351_playlist.json");
		intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the PlaylistAdapter on the first call and afterwards only gives it the current list,
	 * then scrolls to the position saved by saveListPosition and runs any pending autoplay.
	 * Nothing happens when list is null.
	 */
	void refreshListAdapter(ListView list)
	{
		if (list != null)
		{
	    	if (getListAdapter() == null)
	    		setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio99351));
	    	else
	    	{
	        	PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
	        	if (adapter != null)
	        		adapter.setPlaylist(playlist);
	    	}

	    	SharedPreferences savedState = getPreferences(MODE_PRIVATE);
	        if (savedState != null)
			{
				// Defaults of 0 put a list with no saved position at its first row.
				int last = savedState.getInt("listIndex", 0);
				int top = savedState.getInt("listTop", 0);
				getListView().setSelectionFromTop(last, top);
			}
	        if (pendingAutoPlay && playlist != null && audioService != null)
	        {
	        	Playlist playerPlaylist = audioService.getPlaylist();
	        	boolean isSame = playlist.matches(playerPlaylist);
	        	// Track 0 starts only when the player is idle or paused on a list with other
	        	// content; a player that is playing, or paused on this same list, is left alone.
	        	if (audioService.isIdle() || (audioService.isPaused() && !isSame))
	        		playTrack(0);
	           	// Cleared only inside this branch, so an autoplay requested before the service
	           	// connects is still pending for a later call.
	           	pendingAutoPlay = false;
	        }
		}
	}

	// Fills the track info fields from stream metadata, or from the item alone when there is none.
	void setStreamTrackInfo(AudioItem item, LoadResult result)
	{
		if (result != null && result != LoadResult.empty())
		{
			String newline = System.getProperty("line.separator");
			// A non-empty current song title goes below the item title after a blank line.
			if (result.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + newline + newline + result.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			// Status 0 reads as offline and any other value as online; current and unique
			// listeners, peak, maximum and bitrate follow one per line.
			trackInfoShoutcast = new StringBuilder()
				.append(result.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(newline)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())))
				.append(newline)
				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(result.getPeakListeners())))
				.append(newline)
				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(result.getMaxListeners())))
				.append(newline)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(result.getBitrate())))
				.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Stream info carries no artist, album or year, so the dialog hides those three sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Marks the fetch as finished, so a later onSaveInstanceState no longer saves the item, and
	 * leaves the dialog update to ShowLoadedTrackTask on the handler's thread.
	 */
	void postTrackInfo(AudioItem item, LoadResult result)
	{
    	trackInfoLoadTask = null;
    	pendingTrackInfoItem = null;
        if (handler != null)
        	handler.post(new ShowLoadedTrackTask(this, item, result));
	}

	/**
	 * Only SHUFFLE shows the on icon; SEQUENTIAL and any other order show the off icon, and a
	 * layout without the indicator is skipped.
	 */
	void updateShuffleIcon(PlayOrder mode)
	{
		ImageView icon = (ImageView)findViewById(R.id.indicator_shuffle);
		if (icon != null)
		{
			switch (mode)
			{
				case SEQUENTIAL:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;

				case SHUFFLE:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;

				default:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

    /**
     * Applies an order to the activity's list and to the player's own list, updates the icon,
     * stores the order under PLAYLIST_MODE and shows message when it is non-empty. The activity's
     * list is shuffled again on every switch to SHUFFLE.
     */
    private void setPlaylistMode(PlayOrder mode, String message)
    {
    	if (playlist != null)
    	{
        	playlist.setPlayOrder(mode);
        	if (mode == PlayOrder.SHUFFLE)
        		playlist.shuffle();
    	}
    	Playlist playerPlaylist = audioService != null ? audioService.getPlaylist() : null;
    	if (playerPlaylist != null)
    	{
    		playerPlaylist.setPlayOrder(mode);
    		// The player's list is shuffled only when its content differs from the activity's
    		// list, or when there is no activity list. When both lists have the same content, as
    		// after setPlaylist hands over the activity's list, it takes the activity's order
    		// instead of being shuffled a second time.
    		if (mode == PlayOrder.SHUFFLE && (playlist != null ? !playerPlaylist.copyOrderFrom(playlist) : true))
    			playerPlaylist.shuffle();
    	}

    	updateShuffleIcon(mode);

        // The same settings file holds REPEAT_MODE; commit writes before returning, and
        // getPlaylistMode reads from this file.
        SharedPreferences settings = getSharedPreferences("net.mivorio.dev446828.app530265.AudioActivity", MODE_PRIVATE);
    	if (settings != null)
    	{
    	    SharedPreferences.Editor editor = settings.edit();
    	    if (editor != null)
    	    {
    	        editor.putString("PLAYLIST_MODE", mode.name());
    	        editor.commit();
    	    }
    	}
    	if (message != null && message.length() > 0)
			showToast(message);
    }

	/**
	 * Maps each RepeatMode to its indicator drawable; the default case falls back to the off icon.
	 */
	void updateRepeatIcon(RepeatMode mode)
	{
		ImageView icon = (ImageView)findViewById(R.id.indicator_repeat);
		if (icon != null)
		{
			switch (mode)
			{
				case OFF:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;

				case ONE_TRACK:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;

				case ALL_TRACKS:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;

				default:
					icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

    /**
     * Sets the mode on the service itself and on the activity's list, unlike the play order, which
     * reaches the player through its list; then updates the icon, stores REPEAT_MODE and shows
     * message when it is non-empty.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
    	if (audioService != null)
    		audioService.setRepeatMode(mode);
    	if (playlist != null)
        	playlist.setRepeatMode(mode);

    	updateRepeatIcon(mode);

        SharedPreferences settings = getSharedPreferences("net.mivorio.dev446828.app530265.AudioActivity", MODE_PRIVATE);
    	if (settings != null)
    	{
    	    SharedPreferences.Editor editor = settings.edit();
    	    if (editor != null)
    	    {
    	        editor.putString("REPEAT_MODE", mode.name());
    	        editor.commit();
    	    }
    	}
    	if (message != null && message.length() > 0)
			showToast(message);
    }

    /**
     * Shows exactly one of play and pause: pause only when enabled is true and the player is on
     * this activity's list, play otherwise. For example updateSeekBar passes isPlaying, so a
     * prepared but paused track shows play.
     */
    void updatePlayPauseButtons(boolean enabled)
    {
    	boolean isPlaying = enabled && isPlayingPlaylist();
    	if (playButton == null)
    		playButton = (ImageButton)findViewById(R.id.play);
    	if (playButton != null)
    	{
        	if (isPlaying)
        		playButton.setVisibility(View.GONE);
        	else
        		playButton.setVisibility(View.VISIBLE);
    	}
    	if (pauseButton == null)
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	if (pauseButton != null)
    	{
        	if (isPlaying)
        		pauseButton.setVisibility(View.VISIBLE);
        	else
        		pauseButton.setVisibility(View.GONE);
    	}
    }

    /**
     * True only for a non-null value unequal to lastBad7Html, so a live stream with a null URI
     * gets no metadata lookup.
     */
    boolean isDifferentFromLastBad(String html)
    {
    	return html != null && !html.equals(lastBad7Html);
    }

    /**
     * False when the cache service is not bound or uri is null or empty; otherwise checks for a
     * file at the path the cache service gives for uri.
     */
    boolean isCached(String uri)
    {
    	return audioCacheService != null && uri != null && uri.length() > 0
    			&& new File(audioCacheService.getFilePath(uri)).exists();
    }

	/**
	 * Moves the list to track which, hands the whole list to the service and starts it with the
	 * play action and TRACK_INDEX. If the service is not bound it binds with the same intent;
	 * otherwise it refreshes the seek bar.
	 */
	void playTrack(int which)
    {
    	if (playlist != null)
   			playlist.setCurrentIndex(which);
        // The item comes from the adapter, so the adapter must already be set; with listOffset at
        // zero its position equals the playlist index.
        AudioItem item = (AudioItem)getListAdapter().getItem(which);
        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            // Autoresume is turned off before starting, as the pause, stop and evict menu actions
            // also do.
            audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("net.mivorio.dev446828.app530265.extra.TRACK_INDEX", which);
        	startService(intent);

        	// With the title view cleared, the next prepared pass of updateSeekBar sets the title
        	// from the service's text.
        	trackTitleView = null;
            // audioService is not cleared in onStop, so it can be present while unbound; the flag
            // decides whether to bind again.
            if (!serviceBound)
            {
            	bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
                updateSeekBar();
        }
    }

	// Hands the new playlist to the player, keeping the player's current track and state when they match.
	void syncPlaylistWithService(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist playerPlaylist = audioService.getPlaylist();
			if (playerPlaylist != null)
			{
				// Called before the player's list is compared with the lists here.
				Playlist.sync();
				// When the player holds the very list object in this.playlist, no index needs
				// carrying over and only the state is copied.
				if (!playerPlaylist.isSameInstance(playlist))
				{
					// A player on a list with other content is left as it is; the new list is not
					// handed over at all.
					if (!playerPlaylist.matches(newPlaylist))
						return;
					int index = playerPlaylist.getCurrentIndex();
					// The player's own index is kept only if it points at the item the service is
					// playing; otherwise that item is searched in the new list, first by match and
					// then by URI. For example a player whose index 4 no longer points at its
					// playing track, found at 2 in the new list, moves the new list to 2.
					if (index == -1 || !AudioItem.matches(playerPlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem item = audioService.getCurrentItem();
						if (item != null)
						{
							index = newPlaylist.indexOf(item);
							if (index == -1)
								index = newPlaylist.indexOfUri(item.getUri());
						}
						else
							index = -1;
					}
					// An index of -1 or past the new list's end leaves the new list's current
					// index unchanged.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the player has no list yet, which simply hands the new list over.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

    /**
     * Null or empty messages show nothing.
     */
    private void showToast(String message)
    {
    	if (message != null && message.length() > 0)
    	{
	    	if (toast == null)
	    		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	    	if (toast != null)
	    	{
	    		toast.setText(message);
	    		toast.show();
	    	}
    	}
    }

    /**
     * Both time labels are found lazily and cached; a layout without them turns these calls into
     * no-ops.
     */
    private void setTotalTime(String time)
    {
		if (totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(time);
    }

	/**
	 * Names the three RingtoneManager types for toasts; any other int throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type)
	{
		String result;
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

    final void setCurrentTime(String time)
    {
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(time);
    }

    /**
     * Builds a playlist with the stored order and repeat mode, but without the track arrays that
     * onCreate passes to setTracks, then asks the manager to expand it from the page's file,
     * title, description and type arrays and save it afterwards. If the builder returns null, a
     * toast appears and the list view is refreshed with the list the activity already holds.
     */
    final void expandPlaylist()
    {
		Intent intent = new Intent("net.mivorio.dev446828.app530265.Audio99351.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio99351_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this)
			.setName("Audio99351/playlist_530265_446828_99351")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (newPlaylist != null)
		{
			// The new list reaches the manager through its static slot, set before the service is
			// started.
			Audio99351_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILES_RES_ID", R.array.Audio99351_track_files);
			intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio99351_track_titles);
			intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio99351_track_descriptions);
			intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio99351_track_types);
			intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", "Audio99351_playlist.json");
			intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
	    	// The spinner stays until the playlist receiver sees EXPANDED or an ERROR_EXPANDING
	    	// status.
	    	showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
    }

	/**
	 * statusText is updated even when no title view exists, so the text is still saved and
	 * compared later.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * The stored REPEAT_MODE name decides, with OFF when none is stored; valueOf throws on a
	 * stored name that is not a RepeatMode. The list's and then the service's mode are consulted
	 * only when no mode came from the settings.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;
        SharedPreferences settings = getSharedPreferences("net.mivorio.dev446828.app530265.AudioActivity", MODE_PRIVATE);
       	if (settings != null)
       		mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));

        if (mode == null)
        {
	        if (playlist != null)
	        	mode = playlist.getRepeatMode();
	        else
		        if (audioService != null)
		        	mode = audioService.getRepeatMode();
		        else
		        	mode = RepeatMode.OFF;
        }
        return mode;
	}

	/**
	 * Same lookup for PLAYLIST_MODE, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode()
	{
		PlayOrder mode = null;
        SharedPreferences settings = getSharedPreferences("net.mivorio.dev446828.app530265.AudioActivity", MODE_PRIVATE);
       	if (settings != null)
       		mode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));

       	if (mode == null)
       	{
	        if (playlist != null)
	        	mode = playlist.getPlayOrder();
	        else
		        if (audioService != null)
		        	mode = audioService.getPlayOrder();
		        else
		        	mode = PlayOrder.SEQUENTIAL;
       	}
        return mode;
	}

    /**
     * Stores the first visible row and its pixel offset, which refreshListAdapter passes to
     * setSelectionFromTop, plus the list's player state and current index. An empty list view has
     * no child, so top is 0.
     */
    private void saveListPosition()
    {
    	int index = getListView().getFirstVisiblePosition();
    	View v = getListView().getChildAt(0);
    	int top = v == null ? 0 : v.getTop();
        // These go in the activity's own preferences, not in the settings file used for the modes.
        SharedPreferences savedState = getPreferences(MODE_PRIVATE);
        if (savedState != null)
		{
        	SharedPreferences.Editor editor = savedState.edit();
        	if (editor != null)
        	{
        		editor.putInt("listIndex", index);
        		editor.putInt("listTop", top);
            	if (playlist != null)
            	{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
            	}
        		editor.commit();
        	}
		}
    }

    final boolean isPlayingPlaylist()
    {
    	// Compares the two lists with matches rather than by identity.
    	return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE means a device
     * without a phone radio.
     */
    private boolean hasTelephony()
    {
    	TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's now-playing text while it has a prepared track, then the list's
     * current item, then the page title from ActionBarHelper, and wraps the text in a plain-text
     * ACTION_SEND intent.
     */
    private Intent buildShareIntent()
    {
    	String shareText = "";
	    if (audioService != null && audioService.isPrepared())
	    {
	    	String itemName = audioService.getNowPlayingText();
			// The no-track placeholder is not shared as a title, though the URL can still be.
			if (itemName != null && itemName.length() > 0 && !itemName.equals(getString(R.string.no_track)))
				shareText = getString(R.string.listening_to, itemName);
	    	AudioItem item = audioService.getCurrentItem();
	    	if (item != null && item.isUrlShared())
	    	{
	    		if (shareText.length() > 0)
	    			shareText += " ";
	    		shareText += item.getUri();
	    	}
	    }
	    else if (playlist != null && playlist.getCurrentIndex() != -1)
	    {
	    	AudioItem item = playlist.getCurrentItem();
	    	shareText = buildNowPlayingText(item);
	    }
	    if (shareText.length() == 0)
	    	shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * The spinner is an action view on the refresh item; before the options menu exists the
     * request is kept in progressWhenReady and carried out in onCreateOptionsMenu.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
        	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        	progressWhenReady = false;
        }
        else
        	progressWhenReady = true;
    }

    /**
     * Clears both the spinner and any remembered request for it.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        	refreshMenuItem.setActionView(null);
        progressWhenReady = false;
    }

    /**
     * Looks up the seek bar on each call and enables it only while the player is on this list. For
     * a prepared track it takes the maximum from the duration, shows position and total time,
     * posts seekUpdater while playing, installs a new SeekBarListener and sets the buttons from
     * isPlaying.
     */
    final void updateSeekBar()
    {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
		{
	        if (audioService != null && isPlayingPlaylist())
	        {
	    		seekBar.setEnabled(true);
	    		if (audioService.isPrepared())
	    		{
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
	   				int pos = audioService.getPosition();
	   				// -1 means the service has no position, so the bar and label go back to zero;
	   				// a duration of -1 likewise shows 0:00.
	   				if (pos != -1)
					{
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormat.format(pos));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
	   				int dur = audioService.getDuration();
	   				if (dur != -1)
	   					setTotalTime(TimeFormat.format(dur));
	   				else
	   					setTotalTime("0:00");
		        	if (audioService.isPlaying())
						seekBar.postDelayed(seekUpdater, 1000);
	    		}
	    		else
	    		{
					// A track not yet prepared shows an empty bar but still gets the listener and
					// buttons below.
					seekBar.setProgress(0);
	    		}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
	        }
	        else
	        {
	        	seekBar.setEnabled(false);
	        }
		}
    }

	/**
	 * Publishes this.playlist through the manager's static slot and asks the manager to save it to
	 * the page's JSON file.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("net.mivorio.dev446828.app530265.Audio99351.PlaylistManager.action.SAVE", null, this, Audio99351_PlaylistManager.class);
		intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", "Audio99351_playlist.json");
		Audio99351_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		ActivityLifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes the transport buttons and the two mode indicators; a null view is ignored.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			if(id == R.id.play)
			{
				// Play hands the list over again so the service plays this page's list, from the
				// list's current index, or from 0 when there is no list.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("net.mivorio.dev446828.app530265.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("net.mivorio.dev446828.app530265.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if(id == R.id.pause)
			{
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			else if(id == R.id.stop)
			{
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			else if(id == R.id.prev)
			{
				// While the player is on another list, prev and next only move this list's current
				// index and redraw it, without playing.
				if (isPlayingPlaylist())
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				else
				{
					if (playlist != null)
					{
						playlist.previous();
	                	BaseAdapter adapter = (BaseAdapter)getListAdapter();
	                	if (adapter != null)
	                		adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if(id == R.id.next)
			{
				if (isPlayingPlaylist())
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				else
				{
					if (playlist != null)
					{
						playlist.next(NextReason.MANUAL);
	                	BaseAdapter adapter = (BaseAdapter)getListAdapter();
	                	if (adapter != null)
	                		adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Sequential becomes shuffle and any other order becomes sequential, each with a
				// toast.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
				RepeatMode mode = getRepeatMode();
				switch (mode)
				{
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;

					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;

					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;

					default:
						break;
				}
			}
		}
	}

	/**
	 * Item ids hold the row position and group ids the action, as set in onCreateContextMenu;
	 * listOffset turns the position into a playlist index.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = true;

		int index = item.getItemId();
		// An item id of -1 goes straight to the superclass.
		if (index != -1)
		{
	        index += listOffset;

			int groupId = item.getGroupId();
			switch (groupId)
			{
	        	case 1:
	            	if (ringtoneEnabled)
	            		setRingtone(index, RingtoneManager.TYPE_RINGTONE);
	                break;

	        	case 2:
	            	if (notificationEnabled)
	            		setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
	                break;

	        	case 3:
	            	if (alarmEnabled)
	            		setRingtone(index, RingtoneManager.TYPE_ALARM);
	                break;

	        	// Shares the text built from the long-pressed row's item, not from the playing
	        	// track.
	        	case 4:
	    	        Intent intent = null;
	            	if (shareEnabled)
	            	{
  	            		if (playlist != null)
  	            		{
  	    	    	    	AudioItem track = playlist.getItem(index);
  	    	    	    	if (track != null)
  	    	    	    	{
	  	    	    	    	String shareText = buildNowPlayingText(track);
  	    	    	    	    if (shareText.length() == 0)
  	    	    	    	    	shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
  	    	    	    	    intent = new Intent(Intent.ACTION_SEND);
  	    	    	    	    intent.setType("text/plain");
  	    	    	    	    intent.putExtra(Intent.EXTRA_TEXT, shareText);
  	    	    	    	}
  	    	    	    	else
  	    	    	    	{
  	    	    	    		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
  	    	    	    		intent = null;
  	    	    	    	}
  	            		}
  	            		else
  	            		{
  	    	    	    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
  	    	    	    	intent = null;
  	            		}
  	    	        	if (intent != null)
  	    	        		startActivity(intent);
	            	}
	                break;

	        	case 6:
            		if (playlist != null)
            		{
            			AudioItem track = playlist.getItem(index);
            			if (track != null)
            			{
	            		    // Kept for onPrepareDialog, which starts the fetch when dialog 3 is
	            		    // shown.
	            		    pendingTrackInfoItem = track;
	            		    showDialog(3);
            			}
            		}
	            	break;

				// Cache and play: with the cache service bound it downloads directly; otherwise
				// the DOWNLOAD intent carries AUTOPLAY true, which the cache receiver uses to play
				// the track once DOWNLOADED or ALREADY_IN_CACHE arrives.
				case 11:
            		if (playlist != null)
            		{
            			AudioItem track = playlist.getItem(index);
            			if (track != null && track.isCacheable())
            			{
                            if (!track.getTrackType().isLiveStream())
                        	{
                                if (audioCacheService != null)
                                	audioCacheService.downloadAudio(track.getUri(), false, true);
                                else
                                {
			        		        Intent audioIntent = new Intent("net.mivorio.dev446828.app530265.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			        		        audioIntent.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", track.getUri());
			        		        audioIntent.putExtra("net.mivorio.dev446828.app530265.extra.AUTOPLAY", true);
			                        startService(audioIntent);
                                }
                        	}
            			}
            		}
			        break;

				// Same as cache and play but with AUTOPLAY false, so the cache receiver does not
				// play the finished download.
				case 12:
            		if (playlist != null)
            		{
            			AudioItem track = playlist.getItem(index);
            			if (track != null && track.isCacheable())
            			{
                            if (!track.getTrackType().isLiveStream())
                        	{
                                if (audioCacheService != null)
                                	audioCacheService.downloadAudio(track.getUri(), false, false);
                                else
                                {
			        		        Intent audioIntent = new Intent("net.mivorio.dev446828.app530265.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			        		        audioIntent.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", track.getUri());
			        		        audioIntent.putExtra("net.mivorio.dev446828.app530265.extra.AUTOPLAY", false);
			                        startService(audioIntent);
                                }
                        	}
            			}
            		}
			        break;

				// Cancelling needs the bound cache service; without it nothing happens.
				case 13:
            		if (playlist != null && audioCacheService != null)
            		{
            			AudioItem track = playlist.getItem(index);
            			if (track != null)
            				audioCacheService.cancelDownload(track.getUri());
            		}
			        break;

				case 14:
					playTrack(index);
					break;

				case 15:
					playTrack(index);
					break;

				// Pause and stop act only when the row is the current track of a player holding
				// this list.
				case 16:
            		if (audioService != null && playlist != null && (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)))
            		{
               			audioService.refreshPlaylist();
               			audioService.setAutoResume(false);
                		startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            		}
            		break;

				case 17:
            		if (audioService != null && playlist != null && (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)))
            		{
               			audioService.refreshPlaylist();
               			audioService.setAutoResume(false);
                		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            		}
            		break;

				// Evict calls setProgress with 0 for the row's URI through the cache service and,
				// when the row is the playing track, also seeks to the start; without the cache
				// service only the playing case does anything, and the list is redrawn only if
				// something was done.
				case 18:
            		if (audioService != null && playlist != null)
            		{
            			boolean updated = false;
                		if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                		{
                   			audioService.refreshPlaylist();
                   			audioService.setAutoResume(false);
                       		audioService.seekTo(0);
                            if (audioCacheService != null)
                            	audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            updated = true;
                		}
                		else if (audioCacheService != null)
                		{
                        	audioCacheService.setProgress(playlist.getItemUri(index), 0);
                        	updated = true;
                		}
                		if (updated)
                		{
                			BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                			if (listAdapter != null)
                				listAdapter.notifyDataSetChanged();
                		}
            		}
			        break;

				// Deletes directly through the bound cache service, or otherwise sends a DELETE
				// intent that starts it.
				case 19:
            		if (playlist != null)
            		{
            			AudioItem track = playlist.getItem(index);
            			if (track != null)
            			{
                            if (audioCacheService != null)
                            	audioCacheService.deleteFromCache(track.getUri());
                            else
                            {
		        		        Intent audioIntent = new Intent("net.mivorio.dev446828.app530265.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		        		        audioIntent.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", track.getUri());
		                        startService(audioIntent);
                            }
            			}
            		}
			        break;

				default:
	                // The and-assignment keeps handled true only if the superclass handles the
	                // item.
	                handled &= super.onContextItemSelected(item);
	        }
		}
		else
	        handled &= super.onContextItemSelected(item);
		return handled;
	}

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        // Inflates the controls stub, wires the buttons and indicators, restores saved track-info
        // and refresh state, then chooses how the list arrives: loaded through the manager, built
        // at once from the resource arrays, or awaited from a manager already at work.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
        	// With NO_ID as the inflated id, the inflated controls keep their own root id.
        	stub.setLayoutResource(R.layout.music_controls);
        	stub.setInflatedId(View.NO_ID);
        	View view = stub.inflate();
            if (view == null)
            	stub.setVisibility(View.GONE);
            else
            {
	    		TextView trackTitleView = (TextView)view.findViewById(R.id.track_title);
	    		if (trackTitleView != null)
	    		{
	    			try
	    			{
	    				// A color the parser rejects leaves the layout's own color in place.
	    				trackTitleView.setTextColor(ColorUtil.parseColor("#bebebe"));
	    			}
	                catch(IllegalArgumentException e)
	                {
	                }
	    		}
            }
        }

		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null)
			button.setOnClickListener(this);

		button = (ImageButton)findViewById(R.id.next);
		if (button != null)
			button.setOnClickListener(this);

		View controls = findViewById(R.id.indicator_shuffle_box);
		if (controls != null)
			controls.setOnClickListener(this);

		controls = findViewById(R.id.indicator_repeat_box);
		if (controls != null)
			controls.setOnClickListener(this);

		// The theme is read only once per instance, since themeId starts at -1.
		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null)
        {
	        ActionBarHelper.configureHomeButton(actionbar, false, homeUpChecker.shouldUseHomeAsUp(this, "button_grid"));
	        ActionBarHelper.applyStyle(this, actionbar, themeId);
        }

        ListView list = getListView();
        // Registering the list makes a long press build the menu in onCreateContextMenu.
        registerForContextMenu(list);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
	        BitmapLoader.loadResourceInto(backgroundImage, getResources(), R.drawable.audio99351_background_image);
		}

		// True when the saved state carried a pending fetch or an open info dialog; it then forces
		// a maximum age of 0 for the load.
		boolean hasTrackInfo = false;
        if (savedInstanceState != null)
		{
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	lastBad7Html = savedInstanceState.getString("LastBad7Html");
        	pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
        	hasTrackInfo = pendingTrackInfoItem != null || showingTrackInfo;
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	statusText = savedInstanceState.getString("StatusText");
        	// A restored title is pushed into the view at once.
        	if (statusText != null)
        		setTrackTitle(statusText);
        	progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Each new instance starts with no autoplay pending.
        pendingAutoPlay = false;

        // With the manager idle, an expandable list is loaded from its saved file, with a day's
        // maximum age unless track info was on screen, while a fixed list is built from the four
        // resource arrays and shown at once.
        if (!Audio99351_PlaylistManager.isLoadingOrExpanding(this))
        {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Audio99351_track_types, R.array.Audio99351_track_files);
        	if (playlistExpandable)
        	{
        		needRefreshAction = true;
        		startLoadPlaylist(!showingTrackInfo && !hasTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
        	}
        	else
        	{
		        playlist = new PlaylistExpander(this)
			        .setName("Audio99351/playlist_530265_446828_99351")
			        .setTracks(this, R.array.Audio99351_track_files, R.array.Audio99351_track_titles, R.array.Audio99351_track_descriptions, R.array.Audio99351_track_types)
			        .setSource(PlaylistSource.AUTOMATIC)
			        .setPlayOrder(getPlaylistMode())
			        .setRepeatMode(getRepeatMode())
			        .setOwner(getClass().getName())
			        .build();
				refreshListAdapter(list);
        	}
        }
        else
        {
        	// While the manager is busy the list arrives later through its broadcasts; a fresh
        	// start recomputes whether a refresh item is needed, and an ongoing expansion shows
        	// the spinner.
        	if (savedInstanceState == null)
        	{
	        	playlistExpandable = Playlist.isExpandable(this, R.array.Audio99351_track_types, R.array.Audio99351_track_files);
        		needRefreshAction = playlistExpandable;
        	}
        	if (Audio99351_PlaylistManager.isExpanding(this))
        		showRefreshProgress();
        }

        // Makes the volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

        AdHelper.init(this);

        Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        	rotation = display.getRotation();
	}

	/**
	 * Builds the long-press menu for a row: item ids carry the row position and group ids the
	 * action that onContextItemSelected dispatches on. Nothing is added when there is no list or
	 * the index is out of range.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
	    super.onCreateContextMenu(menu, v, menuInfo);

	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
	    int index = info.position + listOffset;
	    if (playlist != null && playlist.isValidIndex(index))
	    {
	    	AudioItem track = playlist.getItem(index);
		    if (track != null)
		    {
		    	menu.setHeaderTitle(track.getTitle());
		    	menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		    }
		    else
		        menu.setHeaderTitle(R.string.audio_context_menu_title);
		    // The ringtone entry needs both its flag and telephony.
		    if (ringtoneEnabled && hasTelephony())
	    		menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
		    if (notificationEnabled)
		    	menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
		    if (alarmEnabled)
		    	menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
		    if (shareEnabled)
		    	menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		    // Playback for every track; the cache only for a cacheable track that is not a live stream.
		    menu.add(14, info.position, 0, R.string.audio_context_menu_play);
		    menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
		    menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
		    if (track != null && track.isCacheable() && !track.getTrackType().isLiveStream())
		    {
		    	menu.add(11, info.position, 0, R.string.audio_context_menu_cache_and_play);
		    	menu.add(12, info.position, 0, R.string.audio_context_menu_cache);
		    	menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_cache);
		    	menu.add(18, info.position, 0, R.string.audio_context_menu_evict_from_cache);
		    	menu.add(19, info.position, 0, R.string.audio_context_menu_delete_from_cache);
		    }
	    }
    }

    /**
     * Dialog 0 is the about box, 2 the track-info view kept in trackInfoView for onPrepareDialog
     * and onSaveInstanceState, and 3 an indeterminate progress whose cancel is handled by
     * CancelTaskCancelListener; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch(id)
        {
        	case  0:
        		dialog = AboutDialog.create(this);
        		break;

        	case 2:
        		trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        		dialog = new AlertDialog.Builder(this)
        			.setTitle(R.string.track_info_dialog_title)
        			.setView(trackInfoView)
        			.setPositiveButton(android.R.string.ok, new ResetFlagClickListener(this))
        			.setOnCancelListener(new ResetFlagCancelListener(this))
        			.create();
        		break;

        	case 3:
        		ProgressDialog dlg = new ProgressDialog(this);
	            dialog = dlg;
	            dlg.setMessage(getString(R.string.getting_track_info));
	            dlg.setIndeterminate(true);
	            dlg.setOnCancelListener(new CancelTaskCancelListener(this));
        		break;

        	default:
        		dialog = super.onCreateDialog(id);
        		break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider gets a share intent built now, when the menu is created.
        if (shareMenuEnabled)
        {
	        MenuItem item = menu.findItem(R.id.share);
	        if (item != null)
	        {
	            ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
	            if (provider != null)
	            {
		            provider.setShareHistoryFileName("share_history.xml");
		            provider.setShareIntent(buildShareIntent());
	            }
	        }
        }
        else
        	menu.removeItem(R.id.share);
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only when needRefreshAction is set, and a spinner asked for
        // earlier is shown now that the item exists.
        if (needRefreshAction)
        {
	        refreshMenuItem = menu.findItem(R.id.refresh);
	        if (progressWhenReady)
	        	showRefreshProgress();
        }
        else
        {
        	refreshMenuItem = null;
	        menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Cancels a running info fetch and drops the service and background image references; the
	 * image's drawable and background are cleared first.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityLifecycleHelper.onDestroy(this);
		super.onDestroy();
	    if (trackInfoLoadTask != null)
	    {
			trackInfoLoadTask.cancel(true);
			trackInfoLoadTask = null;
	    }
		pendingTrackInfoItem = null;
		audioService = null;

		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
    	// A tap plays the tapped row.
    	int index = position + listOffset;
	    if (index >= 0 )
	    	playTrack(index);
	    super.onListItemClick(l, v, position, id);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean found = false;
		int id = item.getItemId();
		if(id == R.id.stop)
		{
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			found = true;
		}
		else if(id == R.id.refresh)
		{
			// The scroll position is saved first, so refreshListAdapter can return to it once the
			// expanded list comes back.
			saveListPosition();
			expandPlaylist();
			found = true;
        }
		else if(id == R.id.share)
		{
	        startActivity(buildShareIntent());
	        found = true;
		}
		else if(id == R.id.shuffle_mode_on)
			setPlaylistMode(PlayOrder.SHUFFLE, null);
		else if(id == R.id.shuffle_mode_off)
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
		else if (id == R.id.repeat_mode_off)
		{
			// Repeat items count as handled only when a list exists.
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				found = true;
			}
		}
		else if (id == R.id.repeat_mode_single)
		{
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				found = true;
			}
		}
		else if (id == R.id.repeat_mode_all)
		{
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				found = true;
			}
		}
		else if (id == R.id.goto_current_track)
		{
			if (playlist != null)
			{
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			found = true;
		}

		// Items not handled above go to ActionBarHelper first, then to the superclass.
		if (!found)
	        found = ActionBarHelper.handleOptionsItem(this, item);
		if (!found)
			found = super.onOptionsItemSelected(item);

		return found;
	}

	@Override
	protected void onPause()
	{
		ActivityLifecycleHelper.onPause(this);
		super.onPause();
		// The list position is saved on every pause so refreshListAdapter can restore it.
		saveListPosition();
 		retainingConfiguration = false;
	}

	/**
	 * Runs each time a managed dialog shows. For 2 it fills the title and, for artist, album,
	 * year, stream data and description, shows heading, line and text when the value is non-empty
	 * and hides all three otherwise. For 3 it starts the fetch for pendingTrackInfoItem, or posts
	 * an error toast when there is none.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

        if (id == 2)
        {
        	// Nothing is filled unless showingTrackInfo is set and onCreateDialog has inflated the
        	// view.
        	if (showingTrackInfo && trackInfoView != null)
        	{
    			TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
    			if (titleText != null)
    			{
        			if (trackInfoTitle != null && trackInfoTitle.length() > 0)
        				titleText.setText(trackInfoTitle);
        			else
        				titleText.setText(getString(R.string.track_has_no_title));
    			}

        		View heading = trackInfoView.findViewById(R.id.artist_heading);
        		View line = trackInfoView.findViewById(R.id.artist_line);
    			TextView txt = (TextView)trackInfoView.findViewById(R.id.artist_text);
    			if (trackInfoArtist != null && trackInfoArtist.length() > 0)
    			{
            		if (heading != null)
            			heading.setVisibility(View.VISIBLE);
            		if (line != null)
                		line.setVisibility(View.VISIBLE);
        			if (txt != null)
        			{
            			txt.setText(trackInfoArtist);
                		txt.setVisibility(View.VISIBLE);
        			}
    			}
    			else
    			{
            		if (heading != null)
            			heading.setVisibility(View.GONE);
            		if (line != null)
    					line.setVisibility(View.GONE);
        			if (txt != null)
        				txt.setVisibility(View.GONE);
    			}

        		heading = trackInfoView.findViewById(R.id.album_heading);
        		line = trackInfoView.findViewById(R.id.album_line);
    			txt = (TextView)trackInfoView.findViewById(R.id.album_text);
    			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
    			{
            		if (heading != null)
            			heading.setVisibility(View.VISIBLE);
            		if (line != null)
                		line.setVisibility(View.VISIBLE);
        			if (txt != null)
        			{
            			txt.setText(trackInfoAlbum);
                		txt.setVisibility(View.VISIBLE);
        			}
    			}
    			else
    			{
            		if (heading != null)
            			heading.setVisibility(View.GONE);
            		if (line != null)
    					line.setVisibility(View.GONE);
        			if (txt != null)
        				txt.setVisibility(View.GONE);
    			}

        		heading = trackInfoView.findViewById(R.id.year_heading);
        		line = trackInfoView.findViewById(R.id.year_line);
    			txt = (TextView)trackInfoView.findViewById(R.id.year_text);
    			if (trackInfoYear != null && trackInfoYear.length() > 0)
    			{
            		if (heading != null)
            			heading.setVisibility(View.VISIBLE);
            		if (line != null)
                		line.setVisibility(View.VISIBLE);
        			if (txt != null)
        			{
            			txt.setText(trackInfoYear);
                		txt.setVisibility(View.VISIBLE);
        			}
    			}
    			else
    			{
            		if (heading != null)
            			heading.setVisibility(View.GONE);
            		if (line != null)
    					line.setVisibility(View.GONE);
        			if (txt != null)
        				txt.setVisibility(View.GONE);
    			}

        		heading = trackInfoView.findViewById(R.id.shoutcast_heading);
        		line = trackInfoView.findViewById(R.id.shoutcast_line);
    			txt = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
    			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
    			{
            		if (heading != null)
            			heading.setVisibility(View.VISIBLE);
            		if (line != null)
                		line.setVisibility(View.VISIBLE);
        			if (txt != null)
        			{
            			txt.setText(trackInfoShoutcast);
                		txt.setVisibility(View.VISIBLE);
        			}
    			}
    			else
    			{
            		if (heading != null)
            			heading.setVisibility(View.GONE);
            		if (line != null)
    					line.setVisibility(View.GONE);
        			if (txt != null)
        				txt.setVisibility(View.GONE);
    			}

        		heading = trackInfoView.findViewById(R.id.description_heading);
        		line = trackInfoView.findViewById(R.id.description_line);
    			txt = (TextView)trackInfoView.findViewById(R.id.description_text);
    			if (trackInfoDescription != null && trackInfoDescription.length() > 0)
    			{
            		if (heading != null)
            			heading.setVisibility(View.VISIBLE);
            		if (line != null)
                		line.setVisibility(View.VISIBLE);
        			if (txt != null)
        			{
            			txt.setText(trackInfoDescription);
                		txt.setVisibility(View.VISIBLE);
            			// The scroll runnable is posted, so it runs after the description set
            			// above has been laid out.
            			ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            			if (scroller != null)
            				scroller.post(new ScrollToPositionRunnable3(this, scroller));
        			}
    			}
    			else
    			{
            		if (heading != null)
            			heading.setVisibility(View.GONE);
            		if (line != null)
    					line.setVisibility(View.GONE);
        			if (txt != null)
        				txt.setVisibility(View.GONE);
    			}
        	}
        }
        else if (id == 3)
        {
           	AudioItem item = pendingTrackInfoItem;
            if (item != null)
            {
				if (item.getTrackType().isLiveStream())
				{
					// A live stream gets a metadata lookup only when isDifferentFromLastBad accepts its URI.
					// Otherwise an empty result is posted at once, which shows the dialog with the
					// item's own fields.
					if (isDifferentFromLastBad(item.getUri()))
					{
	                    pendingTrackInfoItem = item;
	                    MetadataLoadTask task = new MetadataLoadTask(new TrackErrorListenerB(this, item));
	                	trackInfoLoadTask = task;
	                   	task.execute(item.getUri());
					}
					else
	                    postTrackInfo(item, LoadResult.empty());
				}
				else
				{
                    pendingTrackInfoItem = item;
                    TrackInfoCallbackB listener = new TrackInfoCallbackB(this, item);
	                // A bundled asset is read through a file descriptor; any other item that is
	                // not a live stream goes to StreamInfoLoadTask by URI.
	                if (item.isAsset())
	                {
	                    MetadataTask task = new MetadataTask(listener);
	                	trackInfoLoadTask = task;
	                   	try
	                   	{
		                   	String name = item.getUri();
		                   	String folder = playlist != null ? playlist.getFolder() : "Audio99351";
		                   	// A local item is opened from the assets relative to the playlist
		                   	// folder (the page's own while it is still loading). For example folder
		                   	// "f" and name "a.mp3" open "f/a.mp3", and an empty folder opens "a.mp3".
		                   	String path = folder != null && !"".equals(folder) ? folder + "/" + name : name;
	                        // openFd throws IOException for a missing asset or one stored
	                        // compressed; the catch then clears the fetch and posts
	                        // PlaybackInfoRunnable for the item instead.
	                        AssetFileDescriptor afd = getAssets().openFd(path);
		                   	task.execute(afd);
	                   	}
	                   	catch (IOException e)
	                   	{
	                   		e.printStackTrace();
	                	   	trackInfoLoadTask = null;
							pendingTrackInfoItem = null;
					        if (handler != null)
					        	handler.post(new PlaybackInfoRunnable(this, item));
	                   	}
	                }
	                else
	                {
	                	StreamInfoLoadTask task = new StreamInfoLoadTask(listener);
	                	trackInfoLoadTask = task;
	                	task.execute(item.getUri());
	                }
				}
            }
            else
		        if (handler != null)
		        	handler.post(new TrackInfoErrorToastRunnable(this));
		}
	}

    /**
     * Checks the submenu entries that match the stored order and repeat mode each time the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null)
        {
        	SubMenu subMenu = item.getSubMenu();
        	if (subMenu != null)
        	{
                PlayOrder mode = getPlaylistMode();
        		int id = mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
        		item = subMenu.findItem(id);
        		if (item != null)
        			item.setChecked(true);
        	}
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null)
        {
        	SubMenu subMenu = item.getSubMenu();
        	if (subMenu != null)
        	{
        		int id;
                RepeatMode mode = getRepeatMode();
                switch (mode)
                {
                	case OFF:
                		id = R.id.repeat_mode_off;
                		break;

                	case ONE_TRACK:
                		id = R.id.repeat_mode_single;
                		break;

                	case ALL_TRACKS:
                		id = R.id.repeat_mode_all;
                		break;

                	default:
                		id = R.id.repeat_mode_off;
                		break;
                }
        		item = subMenu.findItem(id);
        		if (item != null)
        			item.setChecked(true);
        	}
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // For an expandable list, the manager's last status decides: after EXPANDED the list is
        // expanded again, after SAVED it is reloaded with a day's maximum age.
        if (playlistExpandable)
        {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Audio99351_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            	expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
            	startLoadPlaylist(DateUtils.DAY_IN_MILLIS);
	    }
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Only the list scroll state is taken here; it waits in listState until onResume.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			// Applied once and then cleared, so a later resume does not jump back.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityLifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Saves every field that onCreate restores, plus the list scroll state for
		// onRestoreInstanceState.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null)
        	outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	// The dialog's scroll offset is read only while it shows; otherwise the key is absent and
    	// onCreate falls back to 0.
    	if (showingTrackInfo && trackInfoView != null)
    	{
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null)
			{
	    		trackInfoScrollY  = scroller.getScrollY();
	    		outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
    	}
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
    	outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
     	outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		// Binds the audio service unless it is bound or a bind was already asked for, binds the
		// cache service, registers each of the four receivers once, and refreshes the seek bar.
		super.onStart();
		ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		streamType = PodcastPreferences.getStreamingMode(this);

        if (!serviceBound && !bindRequested)
        {
        	bindRequested = true;
			Intent intent = new Intent("net.mivorio.dev446828.app530265.audio.action.START", null, this, AudioService.class);
			intent.putExtra("net.mivorio.dev446828.app530265.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound while the activity is started; its connection loads this
        // page's cache file.
        if (!cacheServiceBound)
			bindService(new Intent("net.mivorio.dev446828.app530265.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		if (audioServiceReceiver == null)
		{
	        IntentFilter filter = new IntentFilter("net.mivorio.dev446828.app530265.broadcast.STATE_CHANGED");
	        filter.addAction("net.mivorio.dev446828.app530265.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("net.mivorio.dev446828.app530265.broadcast.POSITION_CHANGED");
	        filter.addAction("net.mivorio.dev446828.app530265.broadcast.TRACK_CHANGED");
	        filter.addAction("net.mivorio.dev446828.app530265.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio99351$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("net.mivorio.dev446828.app530265.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("net.mivorio.dev446828.app530265.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio99351$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("net.mivorio.dev446828.app530265.Audio99351.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("net.mivorio.dev446828.app530265.Audio99351.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("net.mivorio.dev446828.app530265.Audio99351.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("net.mivorio.dev446828.app530265.Audio99351.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("net.mivorio.dev446828.app530265.Audio99351.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio99351$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
		if (audioCacheServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("net.mivorio.dev446828.app530265.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("net.mivorio.dev446828.app530265.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver gets its activity through the field rather than a constructor; it is
			// set before registration, so onReceive does not see it null.
			audioCacheServiceReceiver = new Audio99351$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		// When no service is connected yet, this only disables the seek bar.
		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		// Undoes onStart: saves an expandable list unless the manager is already saving or
		// expanding, cancels the cache sync, unbinds both services, unregisters every receiver and
		// clears the cached views so later calls look them up again.
		super.onStop();
		if (playlistExpandable && !Audio99351_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
	    if (cacheSyncTask != null)
	    {
	    	cacheSyncTask.cancel(true);
	    	cacheSyncTask = null;
	    }
		// bindRequested is cleared only together with a completed binding, so a bind still pending
		// keeps onStart from asking again.
		if (serviceBound)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound)
		{
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (audioCacheServiceReceiver != null)
		{
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		trackTitleView = null;
	    seekBar = null;
	    hideRefreshProgress();
	    ActivityLifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

}
