/*
 * Drives a fixed playlist screen. It gets the playlist, shows it in a list, and forwards play,
 * pause, seek, shuffle, repeat, cache, ringtone and share requests to services through intents or
 * bound calls. onCreate either builds the playlist from resource arrays or asks the manager to
 * load the saved file, and either way the result reaches restoreListState, which installs the
 * adapter and may autoplay. onStart binds both services and registers four receivers. onStop
 * undoes all of this and drops the cached views, so service references and view lookups are only
 * dependable between the two. Fields such as playlist, audioService, seekBar and statusText are
 * shared directly with the receivers and helper objects.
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
 * Playlist screen for one fixed set of tracks. Playback runs in AudioService, which this activity
 * binds in onStart and drives with startService intents; the cache service is bound in the same
 * window. Loading, saving and expanding the playlist run in Audio99362_PlaylistManager, whose
 * results come back as broadcasts. The receivers exist only between onStart and onStop.
 */
public class Audio99362 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Keys into the instance-state Bundle. They keep the track info dialog, the status line and
     * the refresh-progress flags across activity recreation.
     */
    private static final String LOAD_ERROR_FILE_KEY = "LoadErrorFile";
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String STATUS_TEXT_KEY = "StatusText";
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_COMMENT_KEY = "TrackInfoComment";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String START_PROGRESS_WHEN_READY_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";

    /**
     * Shuffle and repeat modes are stored in this named preferences file, shared by the audio
     * pages. List scroll position, player state and current track go to getPreferences.
     */
    private static final String PREFS_NAME = "net.mivorio.dev446828.app530265.AudioActivity";
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    /**
     * listIndex and listTop hold the first visible row and its pixel offset. savePositionState
     * writes them and restoreListState reads them back.
     */
    private static final String LAST_LIST_INDEX_KEY = "listIndex";
    private static final String LAST_LIST_TOP_KEY = "listTop";
    /**
     * savePositionState fills playerState and currentTrack from the playlist's state name and
     * current index.
     */
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String CURRENT_TRACK_KEY = "currentTrack";

    /**
     * Extras for play intents: the playlist index to start, and a player type that this class
     * always sets to 0.
     */
    private static final String EXTRA_TRACK_INDEX = "net.mivorio.dev446828.app530265.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "net.mivorio.dev446828.app530265.extra.PLAYER_TYPE";
    /**
     * Actions on the intents used to bind the audio and cache services in onStart. The play, pause
     * and stop actions instead come from the service itself.
     */
    private static final String AUDIO_START_ACTION = "net.mivorio.dev446828.app530265.audio.action.START";
    private static final String CACHE_START_ACTION = "net.mivorio.dev446828.app530265.AudioCache.action.START";

    /**
     * These are the actions the audio receiver's filter listens for. The receiver compares against
     * the same literal strings, so the two places must change together.
     */
    private static final String EVENT_STATE_CHANGED = "net.mivorio.dev446828.app530265.broadcast.STATE_CHANGED";
    private static final String EVENT_NOW_PLAYING_TEXT_CHANGED = "net.mivorio.dev446828.app530265.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String EVENT_POSITION_CHANGED = "net.mivorio.dev446828.app530265.broadcast.POSITION_CHANGED";
    private static final String EVENT_TRACK_CHANGED = "net.mivorio.dev446828.app530265.broadcast.TRACK_CHANGED";
    private static final String EVENT_ERROR = "net.mivorio.dev446828.app530265.broadcast.ERROR";
    /**
     * Prefix for the cache service's broadcasts. onStart appends LOADED, DOWNLOADED,
     * ALREADY_IN_CACHE and DELETED.
     */
    private static final String CACHE_BROADCAST = "net.mivorio.dev446828.app530265.AudioCache.broadcast.";

    /**
     * MANAGER prefixes the manager's actions and broadcasts. MANAGER_EXTRA uses a different prefix
     * without the activity segment, so extras must be built from it and never from MANAGER.
     */
    private static final String MANAGER = "net.mivorio.dev446828.app530265.Audio99362.PlaylistManager";
    private static final String MANAGER_EXTRA = "net.mivorio.dev446828.app530265.PlaylistManager.extra.";
    /**
     * The file the manager loads from and saves to. PLAYLIST_NAME is the name given to every
     * playlist this class builds.
     */
    private static final String PLAYLIST_FILE = "Audio99362_playlist.json";
    private static final String PLAYLIST_NAME = "Audio99362/playlist_530265_446828_99362";

    /**
     * 24 h: the age limit handed to the playlist manager on a normal load and on restart.
     */
    private static final long MAX_PLAYLIST_AGE_MILLISECS = 86400000L;

    /**
     * Context menu group ids; the group alone picks the action. The item id carries the list row
     * position, as set in onCreateContextMenu.
     */
    private static final int IDM_SET_AS_RINGTONE = 1;
    private static final int IDM_SET_AS_NOTIFICATION_SOUND = 2;
    private static final int IDM_SET_AS_ALARM_SOUND = 3;
    private static final int IDM_SHARE = 4;
    private static final int IDM_TRACK_INFO = 6;
    /**
     * The cache and playback groups are handled in pairs. Cache and cache-and-play differ only in
     * the autoplay flag, and pause and stop differ only in the service action they send.
     */
    private static final int IDM_CACHE_AUDIO_AND_PLAY = 11;
    private static final int IDM_CACHE_AUDIO = 12;
    private static final int IDM_CANCEL_CACHE = 13;
    private static final int IDM_PLAY = 14;
    private static final int IDM_PLAY_TRACK = 15;
    private static final int IDM_PLAYBACK_PAUSE = 16;
    private static final int IDM_PLAYBACK_STOP = 17;
    private static final int IDM_EVICT_FROM_CACHE = 18;
    private static final int IDM_DELETE_FROM_CACHE = 19;

    /**
     * Ids for showDialog.
     */
    private static final int ABOUT_DIALOG = 0;
    /**
     * Package-visible dialog ids. The progress dialog's onPrepareDialog starts the fetch, and the
     * info dialog then shows the filled fields.
     */
    static final int TRACK_INFO_DIALOG = 2;
    static final int TRACK_INFO_PROGRESS_DIALOG = 3;

    /**
     * The view fields below are looked up on first use and may be null until then. onStop clears
     * trackTitleView and seekBar so the next start finds them again.
     */
    private TextView trackTitleView;
    /**
     * The current-time view; it blinks while playback is paused.
     */
    TextView blinkView;
    private TextView timeTotalView;

    private ImageButton playButton;
    private ImageButton pauseButton;

    private ImageView backgroundImage;

    /**
     * -1 means the theme is not resolved yet. onCreate resolves it once, and onStart and
     * buildShareIntent reuse the value.
     */
    int themeId = -1;

    /**
     * Shared with the audio receiver, which sets its progress on each position tick.
     */
    SeekBar seekBar;

    /**
     * Null until the bind completes and again after onDestroy, so nearly every use is guarded by a
     * null check.
     */
    AudioService audioService;

    /**
     * serviceBinding is set before bindService is called, audioServiceBound once the connection
     * completes. onStart binds only when both are false.
     */
    boolean audioServiceBound = false;
    private boolean serviceBinding = false;

    /**
     * While cacheService is null, the context menu's download and delete fall back to
     * startCacheAction intents.
     */
    AudioCacheService cacheService;
    /**
     * onStart binds the cache service only while this is false, and onStop resets it after
     * unbinding.
     */
    boolean cacheServiceBound;

    /**
     * One Toast is reused, so quick mode changes replace the shown message instead of queueing new
     * ones.
     */
    private Toast toast = null;

    /**
     * Feature switches, all true here. Each one gates both the context menu entry and its handler.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;

    /**
     * shareEnabled gates the row menu's share item. shareMenuEnabled gates the action bar's share
     * provider.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * The activity's own playlist. The service may hold a different instance, which is compared
     * through matches and isSameInstance.
     */
    Playlist playlist;

    /**
     * The blink phase: the next blink step shows the time when true, hides it when false.
     */
    boolean blinkVisible;

    /**
     * Auto-play request for the moment the service connects.
     */
    boolean pendingAutoPlay;

    /**
     * Created with the activity, so runnables posted to it run on the main thread even when the
     * caller is a background task's callback.
     */
    private final Handler handler = new Handler();

    private View trackInfoView;

    /**
     * Each connection is created once and reused for every bind and unbind in onStart, onStop and
     * playTrack.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection7(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection7(this);

    /**
     * Each receiver field is non-null only while registered. onStart registers a receiver only
     * when its field is null, and onStop unregisters it and sets the field back to null.
     */
    private Audio99362$AudioServiceReceiver audioServiceReceiver;
    private Audio99362$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio99362$SetRingtoneReceiver setRingtoneReceiver;
    private Audio99362$AudioCacheServiceReceiver audioCacheServiceReceiver;

    /**
     * The running cache sync; cancelled in onStop, dropped when the cache service is lost.
     */
    private CacheSyncTaskAlt cacheSyncTask;

    /**
     * The last line passed to setTrackTitle. It is saved across recreation and compared with the
     * no-track placeholder by the audio receiver.
     */
    String statusText;

    /**
     * The refresh menu item. It is null before the menu exists, or when needRefreshAction is
     * false. showProgress and hideProgress swap its action view.
     */
    private MenuItem refreshItem;

    /**
     * Set when showProgress runs before the options menu exists; onCreateOptionsMenu replays it.
     */
    private boolean startProgressWhenReady;

    /**
     * Computed in onCreate from the track arrays when the manager is idle, otherwise restored from
     * the Bundle. It decides whether onRestart refreshes the list and onStop saves it.
     */
    private boolean playlistIsExpandable;

    /**
     * When false, onCreateOptionsMenu removes the refresh item. True only for expandable
     * playlists.
     */
    private boolean needRefreshAction;

    /**
     * Added to every list row position to get a playlist index.
     */
    private int listOffset;
    /**
     * List scroll state from the saved Bundle. onResume applies it once and then clears it.
     */
    private Parcelable listState;

    /**
     * While true, onPrepareDialog fills the info dialog and onSaveInstanceState keeps its scroll
     * offset.
     */
    boolean infoDialogShown;

    /**
     * Fields shown by the track info dialog; a null or empty value hides that section.
     */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoComment;
    String infoDescription;

    /**
     * The info dialog's saved scroll offset.
     */
    int scrollPosition;

    /**
     * The item whose info is being fetched; non-null only while a fetch is pending.
     */
    AudioItem infoItem;

    /**
     * The running info fetch, cancelled in onDestroy and by the progress dialog's cancel.
     */
    TrackInfoLoadTask infoTask;

    /**
     * The live stream whose status page last failed (set by PlayerErrorListener).
     */
    volatile String loadErrorFile;

    /**
     * Read only through isLoggingEnabled.
     */
    private static boolean loggingEnabled = true;

    /**
     * Static, so it is shared by every instance. onCreate asks it whether the home button acts as
     * up.
     */
    private static HomeUpChecker homeUpChecker = new HomeUpChecker();

    /**
     * The ticker runs the blink runnable while playback is paused. progressUpdater is posted on
     * the seek bar by refreshPlayer.
     */
    ProgressTicker ticker = new ProgressTicker(new BlinkVisibilityRunnable(this));

    Runnable progressUpdater = new ProgressUpdateRunnable7(this);

    static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * The auto-resume option handed to the service with a playlist: false, so the next PLAY of a
     * paused track starts it over.
     */
    static boolean getAutoResume() {
        return false;
    }

    /**
     * Used by refreshPlayer and the audio receiver. Positions or durations of -1 from the service
     * are never passed here; they are shown as 0:00 instead.
     */
    static String formatTime(int millis) {
        return TimeFormat.format(millis);
    }

    /**
     * Builds the "listening to" line for one item: "Song (Artist, Album, 1999)", skipping missing
     * extras, with a shared URL appended. With no title the URI alone is used.
     */
    private String buildNowPlayingText(AudioItem item) {
        // Example: title Song, artist A, no album and year 1999 give the extra A, 1999 and the
        // text Song (A, 1999). A null item gives an empty text, which is still wrapped in
        // listening_to.
        String text = "";
        if (item != null) {
            text = item.getTitle();
            if (text == null || text.length() <= 0) {
                text = item.getUri();
                if (text == null)
                    text = "";
            } else {
                String extra = "";
                String[] extras = {item.getArtist(), item.getAlbum(), item.getYear()};
                for (String e : extras) {
                    // Null or empty extras are skipped, and the separator is added only after the
                    // first one, so no leading or doubled commas appear.
                    if (e != null && e.length() > 0)
                        extra += (extra.length() > 0 ? ", " : "") + e;
                }
                if (extra.length() > 0)
                    text += " (" + extra + ")";
                // The URI is appended only to titled items, because an untitled item already shows
                // its URI as the text.
                if (item.isUrlShared()) {
                    text += " " + item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Checked in order: external storage mounted, a playlist, a valid index, not a live stream,
     * and for a ringtone a phone radio. SetRingtoneService does the file work.
     */
    private void setAudioAsSound(int position, int type) {
        // Every failure shows its own long toast and starts nothing. getTypeLabel throws for a
        // type other than the three RingtoneManager ones.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else {
                // An index outside the playlist gives null instead of reaching getItem, which
                // leads to the could-not-get-item toast.
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else if (!isTelephonyAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist's folder and the RingtoneManager type travel as
                        // extras to SetRingtoneService. Its result broadcasts go to
                        // SetRingtoneReceiver.
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.AUDIO_ITEM", item);
                        i.putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        i.putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(i);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager for the saved playlist, subject to maxAge. PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED comes back; the receiver expands on NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        // An explicit intent to the manager service, with the action built from MANAGER.
        Intent i = new Intent(MANAGER + ".action.LOAD", null, this, Audio99362_PlaylistManager.class);
        i.putExtra(MANAGER_EXTRA + "FILENAME", PLAYLIST_FILE);
        // onCreate passes 0 here while a track info dialog is showing or pending, and a 24 h limit
        // otherwise. onRestart always passes the 24 h limit.
        i.putExtra(MANAGER_EXTRA + "MAX_AGE_MILLISECS", maxAge);
        startService(i);
    }

    /**
     * Attaches the playlist to the list and restores the scroll position. The adapter is created
     * on the first call and only re-pointed on later calls.
     */
    void restoreListState(ListView lv) {
        // A null list view skips everything here, including the pending autoplay, which then stays
        // set for a later call.
        if (lv != null) {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter == null) {
                // The first call creates the adapter with this page's row layout. Later calls only
                // re-point it, so the ListView keeps the same adapter object.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio99362));
            } else {
                adapter.setPlaylist(playlist);
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            // Example: a stored index of 12 and top of -30 brings row 12 into view with its top
            // edge 30 pixels above the list's top. With nothing stored, both are 0.
            lv.setSelectionFromTop(prefs.getInt(LAST_LIST_INDEX_KEY, 0), prefs.getInt(LAST_LIST_TOP_KEY, 0));
            // Runs once per pending request: track 0 starts if the service is idle, or holds
            // another playlist while stopped or paused.
            if (pendingAutoPlay && playlist != null && audioService != null) {
                // related is computed before playFirstTrack runs, because playTrack hands this
                // playlist to the service and would make them match.
                boolean related = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.shouldAutoPlayNewPlaylist() && !related)) {
                    playFirstTrack();
                }
                // Cleared even when nothing was played, so one request never autoplays on a later
                // call.
                clearPendingAutoPlay();
            }
        }
    }

    /**
     * Fills the track info fields from a live stream's status, if one was loaded.
     */
    void setTrackInfo(AudioItem item, LoadResult result) {
        // LoadResult.empty() is compared by identity. onPrepareDialog passes exactly that value
        // for a stream whose status page failed before, which leads to the plain branch.
        if (result != null && result != LoadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title Radio and song title Tune give Radio, two line separators, then
            // Tune. An empty song title leaves just Radio.
            if (result.getSongTitle().length() > 0) {
                infoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
            } else {
                infoTitle = item.getTitle();
            }
            // A non-zero status reads as online. The comment section then has five lines: online
            // or offline, current and unique listeners, peak, maximum and bitrate.
            infoComment = new StringBuilder()
                    .append(result.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(result.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(result.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(result.getBitrate())))
                    .toString();
        } else {
            infoTitle = item.getTitle();
            infoComment = "";
        }
        // Streams have no tag data, so these sections are hidden.
        infoArtist = "";
        infoAlbum = "";
        infoYear = "";
        // The description comes from the item in both branches, so it shows even when no stream
        // data was loaded.
        infoDescription = item.getDescription();
    }

    /**
     * Clears the pending fetch, then posts the dialog to the activity's thread.
     */
    void onTrackInfoLoaded(AudioItem item, LoadResult result) {
        // Both fields are cleared before the post, so a state save in between no longer records a
        // pending fetch.
        infoTask = null;
        infoItem = null;
        // The dialog change goes through handler, so it runs on the main thread whichever thread
        // calls this method.
        handler.post(new ShowStreamInfoRunnable(this, item, result));
    }

    /**
     * Clears the running info task, so a new request can start.
     */
    void clearInfoTask() {
        infoTask = null;
    }

    /**
     * Clears the pending info item, so a recreated activity shows no progress for it.
     */
    void clearInfoItem() {
        infoItem = null;
    }

    /**
     * New info is shown from the top of the dialog.
     */
    void resetInfoScroll() {
        scrollPosition = 0;
    }

    /**
     * True unless uri is the live stream whose status page last failed; that stream's info is
     * shown at once instead of being fetched again. A null uri is not new.
     */
    boolean shouldFetchInfo(String uri) {
        return uri != null && !uri.equals(loadErrorFile);
    }

    /**
     * False while the cache service is unbound or the URI is empty; otherwise whether the cached
     * file exists on disk.
     */
    boolean cacheFileExists(String uri) {
        // The checks run in order, so getFilePath is never called with an unbound service or an
        // empty URI. Example: an unbound service gives false even when the file is on disk.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    void onCacheServiceLost() {
        // Only the reference is dropped here; the task itself is not cancelled.
        cacheSyncTask = null;
    }

    /**
     * Brings the cache states of the playlist's items in step with the player, off the main
     * thread. A sync still running is cancelled first.
     */
    void syncCacheStates() {
        // A sync still running is cancelled with interruption first. A new task object is created
        // on every call instead of reusing the old one.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTaskAlt();
        // owner is set before execute, so the task has its activity from the start.
        cacheSyncTask.owner = this;
        cacheSyncTask.execute();
    }

    private void updateShuffleIndicator(PlayOrder mode) {
        // A layout without the shuffle indicator just skips the update.
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setImageResource(mode == PlayOrder.SHUFFLE
                    ? R.drawable.ic_indicator_shuffle_on : R.drawable.ic_indicator_shuffle_off);
        }
    }

    /**
     * Applies the play order to this playlist and the service's, shows it and stores it. A null
     * or empty msg changes the mode without a toast (the options menu path).
     */
    private void setPlaylistMode(PlayOrder mode, String msg) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            // Every switch to SHUFFLE reshuffles, so choosing shuffle on twice gives a new order
            // each time.
            if (mode == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }
        // related is null while the service is unbound or holds no playlist, and then only the
        // local list changes.
        Playlist related = audioService != null ? audioService.getPlaylist() : null;
        if (related != null) {
            related.setPlayOrder(mode);
            // The service's playlist copies the local shuffle order, or shuffles on its own.
            if (mode == PlayOrder.SHUFFLE && (playlist == null || !related.copyOrderFrom(playlist)))
                related.shuffle();
        }
        updateShuffleIndicator(mode);
        // The mode is stored by name. getShuffleMode parses it with valueOf on its next read.
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(PLAYLIST_MODE_KEY, mode.name()).commit();
        showToast(msg);
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            // Any mode other than ONE_TRACK and ALL_TRACKS, including OFF, shows the off icon.
            int id = R.drawable.ic_indicator_repeat_off;
            if (mode == RepeatMode.ONE_TRACK)
                id = R.drawable.ic_indicator_repeat_one;
            else if (mode == RepeatMode.ALL_TRACKS)
                id = R.drawable.ic_indicator_repeat_all;
            repeatIndicator.setImageResource(id);
        }
    }

    private void setRepeatMode(RepeatMode mode, String msg) {
        if (audioService != null) {
            // Unlike setPlaylistMode, repeat is set on the service itself and not on the service's
            // playlist.
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(REPEAT_MODE_KEY, mode.name()).commit();
        showToast(msg);
    }

    /**
     * The pause button shows only while the service plays this activity's playlist.
     */
    void updatePlayPauseButtons(boolean playing) {
        // Example: playing is true but the service holds another playlist, so showPause is false
        // and the play button stays visible.
        boolean showPause = playing && isPlayingPlaylist();
        // Buttons are looked up on first use and kept. onStop does not clear them.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
    }

    /**
     * Plays a playlist index. Nothing is played while the service is unbound.
     */
    void playTrack(int index) {
        if (playlist != null) {
            // The cursor moves even while the service is unbound, so the list marks the chosen
            // row.
            playlist.setCurrentIndex(index);
        }
        // Requires restoreListState to have installed the adapter. The adapter's item at index
        // decides whether anything plays.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            // The service gets this playlist, and auto-resume switched off, before the play intent
            // is sent, so the intent's index refers to this list.
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(getAutoResume());
            // Started, not just bound, so playback outlives this activity's unbind in onStop.
            Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            i.putExtra(EXTRA_TRACK_INDEX, index);
            startService(i);
            // Clearing the cached view makes refreshPlayer fetch the new now-playing title.
            trackTitleView = null;
            // When not yet bound, the play intent itself is used for the bind, and serviceBinding
            // stops onStart from binding a second time.
            if (!audioServiceBound) {
                serviceBinding = true;
                bindService(i, audioConnection, BIND_AUTO_CREATE);
            } else {
                // Only an already bound activity refreshes here. An unbound one waits for the
                // connection to complete.
                refreshPlayer();
            }
        }
    }

    void playFirstTrack() {
        playTrack(0);
    }

    void clearPendingAutoPlay() {
        pendingAutoPlay = false;
    }

    private void showToast(String msg) {
        // Null or empty messages do nothing. The options menu paths rely on this to change modes
        // silently.
        if (msg != null && msg.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            toast.setText(msg);
            toast.show();
        }
    }

    /**
     * Keeps the service's playlist in step with a freshly loaded copy of this playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            // With no playlist on the service, newPlaylist is handed over with its index and
            // player state untouched.
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.sync();
                // Another instance must match newPlaylist, or the service keeps its own. The
                // playing item is looked up by equality, then by URI.
                if (!current.isSameInstance(playlist)) {
                    if (!current.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept only when its item at that index matches the
                    // service's current item. Otherwise the current item is searched for in
                    // newPlaylist.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.matches(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        index = -1;
                        if (item != null) {
                            // Example: the service plays track X, which sits at index 5 of
                            // newPlaylist. indexOf gives 5, or indexOfUri finds it when the item
                            // objects differ but share X's URI.
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        }
                    }
                    // An index of -1, or one out of range, leaves newPlaylist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied even when the service holds this same instance, so a
                // later save records what the service is doing.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    private void setTimeTotal(String s) {
        // Looked up on first use and kept afterwards; a missing view skips the text.
        if (timeTotalView == null)
            timeTotalView = (TextView) findViewById(R.id.time_total);
        if (timeTotalView != null) {
            timeTotalView.setText(s);
        }
    }

    /**
     * Only the three RingtoneManager types are valid.
     */
    private String getTypeLabel(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    final void setTimeText(String s) {
        // Cached here on first use. stopBlinking reads the same field to make the time visible
        // again.
        if (blinkView == null)
            blinkView = (TextView) findViewById(R.id.time_current);
        if (blinkView != null) {
            blinkView.setText(s);
        }
    }

    /**
     * Rebuilds the playlist from the resource arrays through the manager, which saves it after
     * expanding. Progress stays up until PLAYLIST_EXPANDED or ERROR_EXPANDING.
     */
    final void expandPlaylist() {
        Intent i = new Intent(MANAGER + ".action.EXPAND", null, getApplicationContext(), Audio99362_PlaylistManager.class);
        // No tracks are set on this playlist here. The manager receives the resource array ids
        // instead, and the built list carries the stored shuffle and repeat modes and this class's
        // name as owner.
        Playlist expanded = new PlaylistExpander(this).setName(PLAYLIST_NAME)
                .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
        if (expanded != null) {
            // The static slot is filled before startService, so the manager's EXPAND has the new
            // playlist available.
            Audio99362_PlaylistManager.setCurrentPlaylist(expanded);
            i.putExtra(MANAGER_EXTRA + "FILES_RES_ID", R.array.Audio99362_track_files);
            i.putExtra(MANAGER_EXTRA + "TITLES_RES_ID", R.array.Audio99362_track_titles);
            i.putExtra(MANAGER_EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio99362_track_descriptions);
            i.putExtra(MANAGER_EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio99362_track_types);
            i.putExtra(MANAGER_EXTRA + "FILENAME", PLAYLIST_FILE);
            i.putExtra(MANAGER_EXTRA + "SAVE_AFTER_EXPANDING", true);
            startService(i);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // When the build fails, the existing playlist, possibly null, is reattached, and any
            // pending autoplay is handled.
            restoreListState(getListView());
        }
    }

    /**
     * statusText is kept even when the view is missing, so the saved state has the latest line.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * The stored preference, OFF by default.
     */
    final RepeatMode getRepeatMode() {
        // valueOf throws when the stored name is not a RepeatMode constant. The same holds for
        // getShuffleMode and PlayOrder.
        return RepeatMode.valueOf(getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
    }

    /**
     * The stored preference, SEQUENTIAL by default.
     */
    final PlayOrder getShuffleMode() {
        return PlayOrder.valueOf(getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString(PLAYLIST_MODE_KEY, PlayOrder.SEQUENTIAL.name()));
    }

    /**
     * Records the first visible row and its pixel offset, the player state and current track.
     */
    private void savePositionState() {
        // Example: first visible row 7 scrolled 20 pixels up gives index 7 and top -20, which
        // restoreListState later passes to setSelectionFromTop.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child 0, so top falls back to 0.
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putInt(LAST_LIST_INDEX_KEY, index);
        editor.putInt(LAST_LIST_TOP_KEY, top);
        // Without a playlist, only the scroll position is written.
        if (playlist != null) {
            editor.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());
            editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
        }
        editor.commit();
    }

    /**
     * True when the service's playlist matches this one, whether it plays, pauses or stops: only
     * then are seeks applied and the service's broadcasts shown here.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Starts the time blink while paused.
     */
    void startBlinking() {
        ticker.start();
    }

    /**
     * Blinking may have left the time hidden, so it is made visible again.
     */
    void stopBlinking() {
        ticker.stop();
        if (blinkView != null) {
            blinkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as available; only a device with no phone radio has none.
     */
    private boolean isTelephonyAvailable() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE is the only value that counts as no telephony. A null TelephonyManager
        // also passes.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Share text: the service's now-playing text once prepared (URI appended when shared), else
     * the playlist's current item, else the screen title.
     */
    private Intent buildShareIntent() {
        String nowPlayingText = "";
        if (audioService != null && audioService.isPrepared()) {
            String text = audioService.getNowPlayingText();
            // The no-track placeholder is never shared as a title. An empty or null text leaves
            // nowPlayingText empty.
            if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track)))
                nowPlayingText = getString(R.string.listening_to, text);
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUrlShared()) {
                if (nowPlayingText.length() > 0)
                    nowPlayingText += " ";
                nowPlayingText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (nowPlayingText.length() == 0)
            nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        return sendIntent(nowPlayingText);
    }

    private static Intent sendIntent(String text) {
        Intent result = new Intent(Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, text);
        return result;
    }

    private void showProgress() {
        if (refreshItem != null) {
            // The refresh icon becomes an indeterminate spinner until hideProgress clears the
            // action view.
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            // Before the menu exists, only the flag is set. onCreateOptionsMenu calls showProgress
            // again once refreshItem is known.
            startProgressWhenReady = true;
        }
    }

    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        // The time text is reset even when no seek bar is found.
        setTimeText("0:00");
    }

    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        // Clearing the flag also drops a request that is still waiting for the menu.
        startProgressWhenReady = false;
    }

    /**
     * Looks the seek bar up again (onStop drops it). It is enabled only while the service holds
     * this playlist; while playing, the progress updater runs a second later.
     */
    final void refreshPlayer() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                // An unprepared service only resets the bar. The maximum and total time keep their
                // old values.
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // A position of -1 from the service gives progress 0 and the text 0:00. The
                    // duration is fetched again and treated the same way.
                    seekBar.setProgress(position != -1 ? position : 0);
                    setTimeText(position != -1 ? formatTime(position) : "0:00");
                    int duration = audioService.getDuration();
                    setTimeTotal(duration != -1 ? formatTime(duration) : "0:00");
                    // Only a playing service schedules the updater, one second out, on the seek
                    // bar's own queue.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every refresh and replaces the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener3(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // While the service holds another playlist, seeking is disabled, so the bar cannot
                // move that playlist's track.
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Hands the playlist to the manager through its static slot, then asks it to write the file.
     */
    final void savePlaylist() {
        Intent i = new Intent(MANAGER + ".action.SAVE", null, this, Audio99362_PlaylistManager.class);
        i.putExtra(MANAGER_EXTRA + "FILENAME", PLAYLIST_FILE);
        Audio99362_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    void updateControls() {
        // The indicators are drawn from the stored preferences, not from the playlist's own modes.
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    public void onBackPressed() {
        // The helper runs before super, which finishes the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play) {
            // Play gives the service this playlist and starts its current index.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Without a playlist the index sent is 0. A playlist with no current item sends
                // its getCurrentIndex value unchanged.
                i.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
                i.putExtra(EXTRA_PLAYER_TYPE, 0);
                startService(i);
            }
        } else if (id == R.id.pause) {
            // startServiceAction skips a null action, so Pause and Stop do nothing while the
            // service is unbound.
            startServiceAction(audioService != null ? audioService.getPauseAction() : null);
        } else if (id == R.id.stop) {
            startServiceAction(audioService != null ? audioService.getStopAction() : null);
        } else if (id == R.id.prev || id == R.id.next) {
            // When the service is not on this playlist, Previous and Next only move the local
            // cursor and redraw the list.
            if (isPlayingPlaylist()) {
                // When the service plays this playlist, Previous and Next go to it as service
                // actions and the local cursor is left alone.
                startServiceAction(id == R.id.prev ? audioService.getPrevAction() : audioService.getNextAction());
            } else if (playlist != null) {
                if (id == R.id.prev)
                    playlist.previous();
                else
                    playlist.next(NextReason.MANUAL);
                ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // Any stored mode other than SEQUENTIAL counts as on and is switched off.
            if (getShuffleMode() == PlayOrder.SEQUENTIAL)
                setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        } else if (id == R.id.indicator_repeat_box) {
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, OFF.
            switch (getRepeatMode()) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    private void startServiceAction(String action) {
        // The target class is read from audioService, so a non-null action must have come from a
        // bound service.
        if (action != null) {
            startService(new Intent(action, null, this, audioService.getClass()));
        }
    }

    /**
     * Starts the cache service with a DOWNLOAD or DELETE intent when it is not bound.
     */
    private void startCacheAction(String action, String uri, boolean autoplay) {
        // Uses the application context and an explicit class, so it reaches the cache service
        // while it is unbound.
        Intent i = new Intent("net.mivorio.dev446828.app530265.AudioCache.action." + action, null, getApplicationContext(), AudioCacheService.class);
        i.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", uri);
        // Only DOWNLOAD carries AUTOPLAY. DELETE sends the URI alone.
        if (action.equals("DOWNLOAD"))
            i.putExtra("net.mivorio.dev446828.app530265.extra.AUTOPLAY", autoplay);
        startService(i);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id holds the list row. -1 marks items this activity did not add, which go to
        // the superclass.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        // Example: row 4 with listOffset 0 gives playlist index 4. onCreateContextMenu checked
        // that index before building the menu.
        position += listOffset;
        AudioItem audioItem = playlist != null ? playlist.getItem(position) : null;
        // Pause, stop and evict act on the row the service is playing in this playlist.
        boolean playing = audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
        switch (item.getGroupId()) {
            case IDM_SET_AS_RINGTONE:
                // Each feature flag is checked again here, as well as when the menu was built.
                if (ringtoneEnabled)
                    setAudioAsSound(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case IDM_SET_AS_NOTIFICATION_SOUND:
                if (notificationSoundEnabled)
                    setAudioAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case IDM_SET_AS_ALARM_SOUND:
                if (alarmSoundEnabled)
                    setAudioAsSound(position, RingtoneManager.TYPE_ALARM);
                break;
            case IDM_SHARE:
                if (shareEnabled) {
                    if (playlist == null) {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    } else if (audioItem == null) {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    } else {
                        // Sharing from a row builds the text from that row's item, not from what
                        // the service is playing.
                        startActivity(sendIntent(buildNowPlayingText(audioItem)));
                    }
                }
                break;
            case IDM_TRACK_INFO:
                // A null item does nothing, so no progress dialog appears without a fetch target.
                if (audioItem != null) {
                    // showDialog triggers onPrepareDialog, which starts the fetch.
                    infoItem = audioItem;
                    showDialog(TRACK_INFO_PROGRESS_DIALOG);
                }
                break;
            case IDM_CACHE_AUDIO_AND_PLAY:
            case IDM_CACHE_AUDIO:
                // Only cacheable, non-stream tracks are downloaded.
                if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                    // Both cache groups reach this branch, and only the autoplay flag tells them
                    // apart.
                    boolean autoplay = item.getGroupId() == IDM_CACHE_AUDIO_AND_PLAY;
                    if (cacheService != null) {
                        // A bound service downloads directly. Otherwise a DOWNLOAD intent starts
                        // it, and the cache receiver handles the autoplay.
                        cacheService.downloadAudio(audioItem.getUri(), false, autoplay);
                    } else {
                        startCacheAction("DOWNLOAD", audioItem.getUri(), autoplay);
                    }
                }
                break;
            case IDM_CANCEL_CACHE:
                // Cancelling needs a bound cache service; while unbound nothing happens.
                if (audioItem != null && cacheService != null) {
                    cacheService.cancelDownload(audioItem.getUri());
                }
                break;
            case IDM_PLAY:
            case IDM_PLAY_TRACK:
                // Both play groups send the row's index to playTrack, which binds the service if
                // needed.
                playTrack(position);
                break;
            case IDM_PLAYBACK_PAUSE:
            case IDM_PLAYBACK_STOP:
                // A row that is not the service's current track in this playlist is ignored.
                if (playing) {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    startServiceAction(item.getGroupId() == IDM_PLAYBACK_PAUSE
                            ? audioService.getPauseAction() : audioService.getStopAction());
                }
                break;
            case IDM_EVICT_FROM_CACHE:
                if (audioService != null && playlist != null) {
                    // The playing track is rewound before its saved position is reset.
                    if (playing) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                    }
                    if (cacheService != null) {
                        // Progress 0 for the row's URI resets its saved playback position in the
                        // cache service.
                        cacheService.setProgress(playlist.getItemUri(position), 0);
                    }
                    // The list redraws only when the service or the cache changed something.
                    if (playing || cacheService != null) {
                        ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
                    }
                }
                break;
            case IDM_DELETE_FROM_CACHE:
                if (audioItem != null) {
                    if (cacheService != null) {
                        cacheService.deleteFromCache(audioItem.getUri());
                    } else {
                        startCacheAction("DELETE", audioItem.getUri(), false);
                    }
                }
                break;
            default:
                // Unknown groups go to the superclass, and its result is returned directly.
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // With NO_ID as the inflated id, the inflated controls keep the ids from their own layout.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            View inflated = viewStub.inflate();
            TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
            if (titleView != null) {
                try {
                    // A color string that ColorUtil rejects with IllegalArgumentException leaves
                    // the title's default color.
                    titleView.setTextColor(ColorUtil.parseColor("#bebebe"));
                } catch (IllegalArgumentException e) {
                }
            }
        }
        int[] clickable = {R.id.play, R.id.pause, R.id.prev, R.id.next, R.id.indicator_shuffle_box, R.id.indicator_repeat_box};
        for (int id : clickable) {
            View button = findViewById(id);
            // Buttons missing from the inflated layout are skipped.
            if (button != null) {
                button.setOnClickListener(this);
            }
        }
        // themeId may already be set, so it is resolved only once.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureHomeButton(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "button_grid"));
            ActionBarHelper.applyStyle(this, actionBar, themeId);
        }

        ListView lv = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
            BitmapLoader.loadResourceInto(backgroundImage, getResources(), R.drawable.audio99362_background_image);
        // A restored infoItem means a fetch was interrupted; it also lifts the playlist age limit.
        boolean retainedShowingTrackInfo = false;
        // Everything restored here comes from onSaveInstanceState, under the same keys.
        if (savedInstanceState != null) {
            infoDialogShown = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            loadErrorFile = savedInstanceState.getString(LOAD_ERROR_FILE_KEY);
            infoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            retainedShowingTrackInfo = infoItem != null;
            infoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            infoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            infoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            infoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            infoComment = savedInstanceState.getString(TRACK_INFO_COMMENT_KEY);
            infoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            scrollPosition = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            // A restored status line is shown at once, before any service broadcast arrives.
            if (statusText != null)
                setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistIsExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        }
        // Autoplay is never requested from onCreate, so restoreListState below only attaches the
        // list.
        pendingAutoPlay = false;
        // Nothing new starts while the manager is loading or expanding; its result arrives by
        // broadcast once onStart registers the receiver.
        if (!Audio99362_PlaylistManager.isLoadingOrExpanding(this)) {
            // Expandability is recomputed from the resource arrays on every create while the
            // manager is idle.
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio99362_track_types, R.array.Audio99362_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // The saved file is loaded with a 24 h limit, none while a track info dialog is
                // showing or pending.
                loadPlaylist((!infoDialogShown && !retainedShowingTrackInfo) ? MAX_PLAYLIST_AGE_MILLISECS : 0L);
            } else {
                // A non-expandable playlist is built in place from the resource arrays and shown
                // at once, with no round trip through the manager.
                playlist = new PlaylistExpander(this).setName(PLAYLIST_NAME).setTracks(this, R.array.Audio99362_track_files, R.array.Audio99362_track_titles, R.array.Audio99362_track_descriptions, R.array.Audio99362_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                restoreListState(lv);
            }
        } else {
            // On recreation the restored flags are kept. Only a first create works them out while
            // the manager is busy.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio99362_track_types, R.array.Audio99362_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            // An expansion in flight keeps the spinner. showProgress defers it until the menu
            // exists.
            if (Audio99362_PlaylistManager.isExpanding(this))
                showProgress();
        }
        // The volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        AdHelper.init(this);
    }

    /**
     * Menus are built only for rows that map to a valid playlist index. The row position is the
     * item id; listOffset is added back when an item is picked.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Example: row 2 with listOffset 0 maps to playlist index 2. An invalid index, or having
        // no playlist, builds no menu at all.
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Every item uses the raw row as its id. onContextItemSelected adds listOffset
                // back.
                menu.add(IDM_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone radio.
            if (ringtoneEnabled && isTelephonyAvailable())
                menu.add(IDM_SET_AS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationSoundEnabled)
                menu.add(IDM_SET_AS_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmSoundEnabled)
                menu.add(IDM_SET_AS_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(IDM_SHARE, info.position, 0, R.string.audio_context_menu_share);
            // Playback for every track; the cache only for a cacheable track that is not a live stream.
            menu.add(IDM_PLAY, info.position, 0, R.string.audio_context_menu_play);
            menu.add(IDM_PLAYBACK_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
            menu.add(IDM_PLAYBACK_STOP, info.position, 0, R.string.audio_context_menu_stop);
            if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                menu.add(IDM_CACHE_AUDIO_AND_PLAY, info.position, 0, R.string.audio_context_menu_cache_and_play);
                menu.add(IDM_CACHE_AUDIO, info.position, 0, R.string.audio_context_menu_cache);
                menu.add(IDM_CANCEL_CACHE, info.position, 0, R.string.audio_context_menu_cancel_cache);
                menu.add(IDM_EVICT_FROM_CACHE, info.position, 0, R.string.audio_context_menu_evict_from_cache);
                menu.add(IDM_DELETE_FROM_CACHE, info.position, 0, R.string.audio_context_menu_delete_from_cache);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case ABOUT_DIALOG:
                return AboutDialog.create(this);
            case TRACK_INFO_DIALOG:
                // The view is kept for onPrepareDialog and for saving the scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogOkListener2(this))
                        .setOnCancelListener(new DialogCancelListener(this))
                        .create();
            case TRACK_INFO_PROGRESS_DIALOG:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // Cancelling the progress dialog goes to CancelTaskDialogListener2.
                pd.setOnCancelListener(new CancelTaskDialogListener2(this));
                return pd;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider sap = (ShareActionProvider) item.getActionProvider();
                if (sap != null) {
                    sap.setShareHistoryFileName("share_history.xml");
                    // The share intent is built once, when the menu is created, so it reflects
                    // what was playing at that moment.
                    sap.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default menu is inflated after the audio one, so its items follow.
        inflater.inflate(R.menu.default_options_menu, menu);
        // refreshItem is kept for showProgress; a request that came before the menu is applied.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        // A fetch in flight is cancelled so its result does not reach a destroyed activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        infoItem = null;
        // Only the reference is dropped here; the unbind already happened in onStop.
        audioService = null;
        if (backgroundImage != null) {
            // Clearing the drawable lets the background bitmap go with the activity.
            backgroundImage.setImageDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        // Negative indices are skipped and never reach playTrack.
        if (index >= 0)
            playTrack(index);
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                startServiceAction(audioService != null ? audioService.getStopAction() : null);
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so restoreListState returns to it.
                savePositionState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
            case R.id.repeat_mode_single:
            case R.id.repeat_mode_all:
                // Repeat choices count as handled only while a playlist is loaded.
                if (playlist != null) {
                    int id = item.getItemId();
                    setRepeatMode(id == R.id.repeat_mode_off ? RepeatMode.OFF
                            : id == R.id.repeat_mode_single ? RepeatMode.ONE_TRACK : RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                // This item always shows the no-current-track toast and counts as handled.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        // Unhandled items go to ActionBarHelper, then to the superclass. The shuffle items leave
        // handled false, so they also fall through here after changing the mode.
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // The scroll position is saved on every pause, so a later reload returns to it.
        savePositionState();
    }

    /**
     * Shows or hides one section of the info dialog: its heading, divider and text.
     */
    private void showInfoSection(int headingId, int lineId, int textId, String text) {
        boolean shown = text != null && text.length() > 0;
        int[] ids = {headingId, lineId, textId};
        for (int id : ids) {
            // All three views change visibility together, so an empty value leaves no heading or
            // divider behind.
            View view = trackInfoView.findViewById(id);
            if (view != null)
                view.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        TextView textView = (TextView) trackInfoView.findViewById(textId);
        if (shown && textView != null)
            textView.setText(text);
    }

    /**
     * For the info dialog: fills each section from the fields. For the progress dialog: starts
     * the fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            // The fields are applied only while infoDialogShown is set and the dialog's view
            // exists.
            if (infoDialogShown && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // A null or empty title shows the no-title string instead.
                    titleText.setText(infoTitle == null || infoTitle.length() <= 0
                            ? getString(R.string.track_has_no_title) : infoTitle);
                }
                showInfoSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, infoArtist);
                showInfoSection(R.id.album_heading, R.id.album_line, R.id.album_text, infoAlbum);
                showInfoSection(R.id.year_heading, R.id.year_line, R.id.year_text, infoYear);
                showInfoSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, infoComment);
                showInfoSection(R.id.description_heading, R.id.description_line, R.id.description_text, infoDescription);
                ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                if (sv != null) {
                    // Posted so the scroll happens after layout has measured the text.
                    sv.post(new ScrollToOffsetRunnable(this, sv));
                }
            }
        } else if (id == TRACK_INFO_PROGRESS_DIALOG) {
            // infoItem is read once, and the fetch callbacks receive this item.
            AudioItem item = infoItem;
            if (item == null) {
                // Shown with no item, for example after a restore without one.
                handler.post(new TrackInfoErrorRunnable3(this));
            } else if (item.getTrackType().isLiveStream()) {
                // A stream whose status page failed last time shows an empty result at once.
                if (shouldFetchInfo(item.getUri())) {
                    // The task is stored in infoTask before execute, so onDestroy or the dialog's
                    // cancel can stop it.
                    MetadataLoadTask task = new MetadataLoadTask(new PlayerErrorListener(this, item));
                    infoTask = task;
                    task.execute(item.getUri());
                } else {
                    onTrackInfoLoaded(item, LoadResult.empty());
                }
            } else {
                LoadCompleteListener callback = new LoadCompleteListener(this, item);
                // An asset is read through a descriptor from the APK, under the playlist's
                // folder (the page's own while it is still loading); other tracks by URI.
                if (item.isAsset()) {
                    MetadataTask task = new MetadataTask(callback);
                    infoTask = task;
                    try {
                        String fileName = item.getUri();
                        // Example: item URI a.mp3 with folder Audio99362 opens Audio99362/a.mp3
                        // from the assets. A null or empty folder opens a.mp3.
                        String audioFolder = playlist != null ? playlist.getFolder() : "Audio99362";
                        if (audioFolder != null && !"".equals(audioFolder)) {
                            fileName = audioFolder + "/" + fileName;
                        }
                        // openFd throws IOException for a missing asset, which is caught below.
                        task.execute(getAssets().openFd(fileName));
                    } catch (IOException e) {
                        infoTask = null;
                        infoItem = null;
                        // When the asset cannot be opened, the pending fetch is cleared and the
                        // plain item info is shown.
                        handler.post(new ShowPlainInfoRunnable(this, item));
                    }
                } else {
                    StreamInfoLoadTask task = new StreamInfoLoadTask(callback);
                    infoTask = task;
                    task.execute(item.getUri());
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Ticks the current modes in the submenus.
        checkSubItem(menu, R.id.shuffle_mode, getShuffleMode() != PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_on : R.id.shuffle_mode_off);
        RepeatMode mode = getRepeatMode();
        checkSubItem(menu, R.id.repeat_mode, mode == RepeatMode.ONE_TRACK ? R.id.repeat_mode_single
                : mode == RepeatMode.ALL_TRACKS ? R.id.repeat_mode_all : R.id.repeat_mode_off);
        return super.onPrepareOptionsMenu(menu);
    }

    private static void checkSubItem(Menu menu, int itemId, int subItemId) {
        MenuItem item = menu.findItem(itemId);
        // Missing items or submenus are skipped without any error.
        SubMenu sub = item != null ? item.getSubMenu() : null;
        MenuItem chosen = sub != null ? sub.findItem(subItemId) : null;
        if (chosen != null)
            chosen.setChecked(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // An expandable playlist is refreshed on return: EXPANDED expands again, SAVED loads.
        if (playlistIsExpandable) {
            ActivityLifecycleHelper.onRestart();
            // Other statuses, including a load or expansion still running, start nothing.
            PlaylistStatus status = Audio99362_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(MAX_PLAYLIST_AGE_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Saved under its own literal key, separate from the named keys above.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is also kept in the field. onResume applies it on the next resume even
        // when no recreation follows.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // The item is written only while a fetch is pending; onCreate reads it as interrupted.
        if (infoItem != null)
            outState.putParcelable(GETTING_TRACK_INFO_KEY, infoItem);
        // loadErrorFile is saved, so a recreated activity still skips the stream whose status page
        // failed.
        outState.putString(LOAD_ERROR_FILE_KEY, loadErrorFile);
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, infoDialogShown);
        if (infoDialogShown && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The live scroll offset replaces scrollPosition, so a recreated dialog reopens
                // where it was left.
                scrollPosition = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, scrollPosition);
            }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, infoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, infoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, infoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, infoYear);
        outState.putString(TRACK_INFO_COMMENT_KEY, infoComment);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, infoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_READY_KEY, startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistIsExpandable);
        // statusText is saved even when no view showed it, as setTrackTitle always records it.
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        // The flag is set first, so a second start before the connection completes does not bind
        // twice.
        if (!audioServiceBound && !serviceBinding) {
            serviceBinding = true;
            Intent i = new Intent(AUDIO_START_ACTION, null, this, AudioService.class);
            // Player type 0, the same value the Play button sends.
            i.putExtra(EXTRA_PLAYER_TYPE, 0);
            bindService(i, audioConnection, BIND_AUTO_CREATE);
        }
        // Only cacheServiceBound is checked before binding the cache service.
        if (!cacheServiceBound) {
            bindService(new Intent(CACHE_START_ACTION, null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(EVENT_STATE_CHANGED);
            intentFilter.addAction(EVENT_NOW_PLAYING_TEXT_CHANGED);
            intentFilter.addAction(EVENT_POSITION_CHANGED);
            intentFilter.addAction(EVENT_TRACK_CHANGED);
            intentFilter.addAction(EVENT_ERROR);
            // Each filter adds CATEGORY_DEFAULT as well as its actions.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio99362$AudioServiceReceiver(this);
            registerReceiver(audioServiceReceiver, intentFilter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("net.mivorio.dev446828.app530265.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("net.mivorio.dev446828.app530265.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio99362$SetRingtoneReceiver(this);
            registerReceiver(setRingtoneReceiver, intentFilter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(MANAGER + ".broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(MANAGER + ".broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(MANAGER + ".broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(MANAGER + ".broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction(MANAGER + ".broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio99362$PlaylistManagerReceiver(this);
            registerReceiver(playlistManagerReceiver, intentFilter);
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(CACHE_BROADCAST + "LOADED");
            for (String action : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "DELETED"}) {
                intentFilter.addAction(CACHE_BROADCAST + action);
            }
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Audio99362$AudioCacheServiceReceiver(this);
            registerReceiver(audioCacheServiceReceiver, intentFilter);
        }
        // Runs after the receivers exist, so no state change is missed.
        refreshPlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved, unless the manager is already saving or expanding it.
        if (playlistIsExpandable && !Audio99362_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            // Cancelled, so a running sync does not update views after the activity has stopped.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // serviceBinding is checked as well, so a bind still in progress is also released.
        if (audioServiceBound || serviceBinding) {
            unbindService(audioConnection);
            audioServiceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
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
        // Cached views are dropped so the next start looks them up again.
        trackTitleView = null;
        // hideProgress clears the spinner and any deferred progress request along with the views.
        seekBar = null;
        hideProgress();
        ActivityLifecycleHelper.onStop(this);
    }
}
