/*
 * Shows one playlist and drives playback through AudioService, caching through AudioCacheService,
 * and loading, saving and expanding through Audio99357_PlaylistManager. onCreate either builds a
 * plain list from the four resource arrays or asks the manager to load a saved one. A missing
 * saved list leads the receiver to call expandPlaylist. The playlist passes to and from the
 * manager through the manager's static current playlist, so it must be set before each request is
 * started. Repeat and shuffle modes live in the PREFS_NAME preferences, scroll position in the
 * activity's own preferences. Views are looked up lazily, and onStop nulls some of them so they
 * are found again after onStart.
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
import android.os.AsyncTask;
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
 * AudioCacheService between onStart and onStop and registers its four receivers in the same
 * window. Its playlist is built from the Audio99357 resource arrays, or, when they name a podcast,
 * loaded and expanded through Audio99357_PlaylistManager, with results arriving as broadcasts.
 */
public class Audio99357 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Named preferences file that holds REPEAT_MODE and PLAYLIST_MODE. The list scroll and player
     * state go to getPreferences instead, the activity's own file.
     */
    private static final String PREFS_NAME = "net.mivorio.dev446828.app530265.AudioActivity";
    /**
     * Prefix for the manager's actions and broadcasts. The receiver class keeps its own copy of
     * the same string, so the two must change together.
     */
    private static final String MANAGER = "net.mivorio.dev446828.app530265.Audio99357.PlaylistManager";
    /**
     * The playlist's folder, where its asset tracks are (the part of its name before the "/").
     */
    private static final String FOLDER = "Audio99357";
    /**
     * FOLDER joined to the rest by "/", so the folder part of the name always equals FOLDER. Both
     * playlist builds pass this name.
     */
    private static final String PLAYLIST_NAME = FOLDER + "/playlist_530265_446828_99357";
    /**
     * Every load, save and expand request names this file, so all three work on the same stored
     * playlist.
     */
    private static final String PLAYLIST_FILE = "Audio99357_playlist.json";
    /**
     * Playlist index sent with play requests from playTrackAtIndex and the play button.
     */
    private static final String EXTRA_TRACK_INDEX = "net.mivorio.dev446828.app530265.extra.TRACK_INDEX";
    /**
     * Always 0 here. It goes with the start-and-bind intent in onStart and with the play button's
     * request.
     */
    private static final String EXTRA_PLAYER_TYPE = "net.mivorio.dev446828.app530265.extra.PLAYER_TYPE";
    /**
     * Carries a track URI to AudioCacheService in the download and delete intents used while that
     * service is not bound.
     */
    private static final String EXTRA_FROM_URI = "net.mivorio.dev446828.app530265.extra.FROM_URI";
    /**
     * 86,400,000 ms, that is 24 hours: the age limit for a saved playlist in onCreate and
     * onRestart.
     */
    private static final long MAX_PLAYLIST_AGE_MILLISECS = 86400000L;

    // Context menu group ids; the item id of every entry carries the list position.
    private static final int IDM_SET_AS_RINGTONE = 1;
    private static final int IDM_SET_AS_NOTIFICATION_SOUND = 2;
    private static final int IDM_SET_AS_ALARM_SOUND = 3;
    private static final int IDM_SHARE = 4;
    /**
     * Only distinct values matter here. onContextItemSelected switches on them and
     * onCreateContextMenu uses them as group ids.
     */
    private static final int IDM_TRACK_INFO = 6;
    private static final int IDM_CACHE_AUDIO_AND_PLAY = 11;
    private static final int IDM_CACHE_AUDIO = 12;
    private static final int IDM_CANCEL_CACHE = 13;
    private static final int IDM_DELETE_FROM_CACHE = 19;

    /**
     * Dialog ids for showDialog. onCreateDialog builds each dialog once and onPrepareDialog fills
     * it every time it shows.
     */
    private static final int ABOUT_DIALOG = 0;
    static final int TRACK_INFO_DIALOG = 2;
    /**
     * Preparing this dialog starts the track info lookup for pendingInfoItem.
     */
    static final int TRACK_INFO_PROGRESS_DIALOG = 3;

    /**
     * Static, so every instance shares one checker. onCreate uses it once to decide whether the
     * home button acts as up.
     */
    private static HomeUpChecker homeUpChecker = new HomeUpChecker();

    /**
     * Found again on every updateSeekBar call and nulled in onStop, so it may be null between stop
     * and the next start.
     */
    SeekBar seekBar;
    /**
     * The current-time text. setTimeText writes it, and stopTimeBlink makes it visible again after
     * blinking.
     */
    TextView blinkView;
    boolean blinkOn = false;
    /**
     * The views below are found on first use and then kept. trackTitleView is also nulled in
     * playTrackAtIndex and onStop, so the next title update looks it up again.
     */
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView backgroundImage;

    /**
     * Each receiver is non-null exactly while registered: onStart creates and registers it, and
     * onStop unregisters and nulls it, so neither is done twice.
     */
    private Audio99357$AudioServiceReceiver audioServiceReceiver;
    private Audio99357$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio99357$SetRingtoneReceiver setRingtoneReceiver;
    private Audio99357$AudioCacheServiceReceiver audioCacheServiceReceiver;

    /**
     * The page's list: built in onCreate for a plain playlist, or replaced by the manager
     * receiver. It is null until a load or expansion answers, so most methods check it first.
     */
    Playlist playlist;
    /**
     * True when the track arrays call for the manager to expand. It decides loading in onCreate,
     * saving in onStop and refreshing in onRestart, and is kept in the saved state for when the
     * manager is still busy.
     */
    private boolean playlistExpandable;
    /**
     * Consumed once by updateListAdapter or the service connection; nothing sets it, so a page
     * never starts playing by itself.
     */
    boolean autoPlayOnConnect;
    /**
     * Records a progress request made before the refresh menu item exists. onCreateOptionsMenu
     * replays it, and it survives recreation through the saved state.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item. It is only set for an expandable playlist,
     * so a plain list never shows a refresh action.
     */
    private boolean needRefreshAction;
    /**
     * The list's scroll state from the saved instance, held until onResume applies it once.
     */
    private Parcelable listState;
    /**
     * Non-null only while the menu has a refresh item. Its action view shows the indeterminate
     * progress spinner.
     */
    private MenuItem refreshMenuItem;

    /**
     * The cache pass that lines the cache entries up with the files and the player.
     */
    CacheRefreshTask5 cacheTask;

    /**
     * Inflated when the info dialog is first built and null before that, so each reader checks it.
     */
    private View trackInfoView;
    /**
     * The info dialog's scroll offset: written to the saved state only while the dialog shows, and
     * read back in onCreate with a default of 0.
     */
    int infoScrollY;
    /**
     * The info fields survive recreation through the saved state. applyTrackInfo fills them for a
     * station, and onPrepareDialog shows a row only for a non-empty field.
     */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoDetails;
    /**
     * The item whose info is being fetched. The context menu sets it, onPrepareDialog reads it,
     * and it is kept in the saved state, which makes onCreate ask for a maximum playlist age of 0.
     */
    AudioItem pendingInfoItem;
    /**
     * The running lookup. postTrackInfo and clearInfoTask drop it, and onDestroy cancels it with
     * interruption.
     */
    TrackInfoLoadTask infoTask;
    /**
     * URI of the station whose status lookup last failed. A matching URI skips the network
     * request, and the value survives recreation under the key "LastBad7Html".
     */
    volatile String lastErrorSource;
    /**
     * True while the info dialog is meant to show. onPrepareDialog fills the dialog only when it
     * is set, and onCreate treats it like a pending fetch.
     */
    boolean infoDialogShown;

    /**
     * Null until the connection object answers, and nulled again in onDestroy. Nearly every method
     * checks it before use.
     */
    AudioService audioService;
    /**
     * onStart binds only when neither flag is set. onStop unbinds when either is set and then
     * clears both, so a bind still in progress is released too.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Null while unbound. Download and delete then fall back to starting AudioCacheService with an
     * intent, and cancelling a download does nothing.
     */
    AudioCacheService cacheService;
    boolean cacheServiceBound = false;
    private boolean cacheServiceBinding = false;

    /**
     * -1 means not yet read. onCreate reads the theme once, and onStart and createShareIntent use
     * it afterwards.
     */
    int themeId = -1;
    /**
     * The last title passed to setTrackTitle. It is saved with the instance and shown again by
     * onCreate.
     */
    String statusText;
    private Toast toast = null;
    /**
     * Created during construction, on the UI thread for an activity, so the dialog runnables
     * posted through it run on that thread.
     */
    private final Handler handler = new Handler();

    private ServiceConnection audioConnection = new PlaybackServiceConnection2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection6(this);
    /**
     * Blinks the time view while paused. The playlist receiver starts it when its list plays
     * paused, and stopTimeBlink stops it.
     */
    ProgressTicker progressAnimator = new ProgressTicker(new BlinkRunnable5(this));
    /**
     * Queued by updateSeekBar one second ahead, and only while the service is playing this page's
     * list.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable6(this);

    /**
     * "Listening to: Title (Artist, Album, Year)", leaving out empty parts; the URI follows when
     * the item's URL may be shared. An untitled item gives its URI alone.
     */
    private String formatNowPlaying(AudioItem item) {
        // Stays empty for a null item or one with neither title nor URI, which gives the bare
        // listening_to text.
        String text = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                StringBuilder details = new StringBuilder();
                for (String part : new String[] {item.getArtist(), item.getAlbum(), item.getYear()}) {
                    if (part != null && part.length() > 0) {
                        // The separator goes in only before a second or later part. Artist "A", no
                        // album and year "1999" give "A, 1999".
                        details.append(details.length() > 0 ? ", " : "").append(part);
                    }
                }
                // With the parts above the result is "T (A, 1999)" for title "T". With no parts it
                // is just "T".
                text = details.length() > 0 ? title + " (" + details + ")" : title;
                if (item.isUrlShared()) {
                    text = text + " " + item.getUri();
                }
            } else if (item.getUri() != null) {
                text = item.getUri();
            }
        }
        // The composed text is the format argument of the listening_to resource string.
        return getString(R.string.listening_to, text);
    }

    /**
     * Checks storage, the item, that it is not a live stream, and a phone for a ringtone; each
     * failure shows a long toast. Otherwise SetRingtoneService sets it, answering by broadcast.
     */
    private void setItemAsRingtone(int trackIndex, int ringtoneType) {
        // The checks run in order and stop at the first failure. Storage comes before the playlist
        // and the item, and the phone check comes last.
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
                // Only the ringtone type needs a phone. Notification and alarm sounds are allowed
                // on a device without telephony.
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
                // The item goes along with the playlist's folder and the RingtoneManager type.
                // Nothing in this class waits for the result.
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.AUDIO_FOLDER",
                        playlist.getFolder());
                intent.putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.RINGTONE_TYPE",
                        ringtoneType);
                startService(intent);
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. The only callers pass the three handled
     * types, so the default branch is not reached from this class.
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
     * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE means none.
     */
    private boolean isPhoneAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // For example, a tablet reporting PHONE_TYPE_NONE gives false and loses the ringtone menu
        // entry, while notification and alarm stay.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Asks the manager for the saved playlist; one older than maxAgeMillis is not reused. The
     * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // Explicit component intent, so the request reaches Audio99357_PlaylistManager whatever
        // the action string is.
        Intent intent = new Intent(MANAGER + ".action.LOAD", null, this, Audio99357_PlaylistManager.class);
        intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        // onCreate passes 0 while track info is being restored, otherwise 86,400,000. onRestart
        // always passes the full age.
        intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Registers an empty playlist with the current modes as the manager's playlist; the manager
     * fills it from the four arrays, expands the podcasts and saves it. The answer arrives as
     * PLAYLIST_EXPANDED or ERROR, where the refresh progress is hidden.
     */
    final void expandPlaylist() {
        // Explicit intent to the manager, built on the application context like the cache intents.
        // The playlist itself goes through the manager's static field.
        Intent intent = new Intent(MANAGER + ".action.EXPAND", null, getApplicationContext(),
                Audio99357_PlaylistManager.class);
        // No tracks are set here, unlike the plain build in onCreate. The manager fills the list
        // from the resource ids added below.
        Playlist newPlaylist = new PlaylistExpander(this).setName(PLAYLIST_NAME)
                .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        // A null build sends no request. The user gets a long toast and the list is rebound to the
        // playlist it already had.
        if (newPlaylist != null) {
            // Set before startService, so the manager's current playlist is in place when the
            // request is handled.
            Audio99357_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio99357_track_files);
            intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio99357_track_titles);
            intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio99357_track_descriptions);
            intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio99357_track_types);
            intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
            intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The progress stays until PLAYLIST_EXPANDED or an ERROR with ERROR_EXPANDING reaches
            // the receiver, or until onStop hides it.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * The playlist travels as the manager's current playlist; the intent names only the file.
     */
    final void savePlaylist() {
        Intent intent = new Intent(MANAGER + ".action.SAVE", null, this, Audio99357_PlaylistManager.class);
        intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        // Replaces the manager's current playlist with this page's, which may be null. It must
        // come before startService for the same reason as in expandPlaylist.
        Audio99357_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Creates the adapter on first use, else swaps its playlist, then restores the scroll position
     * savePlaybackState wrote.
     */
    void updateListAdapter(ListView listView) {
        // With a null list view nothing happens, and autoPlayOnConnect is not consumed either.
        if (listView != null) {
            if (getListAdapter() == null) {
                // The first call creates the adapter with this page's row layout; later calls only
                // swap its playlist. A null playlist is passed on as is.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio99357));
            } else {
                ((PlaylistAdapter) getListAdapter()).setPlaylist(playlist);
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            // The defaults 0 and 0 put the list at its top until savePlaybackState has run once.
            listView.setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));

            // Track 0 starts only when the service is idle, or stopped or paused on another list.
            if (autoPlayOnConnect && playlist != null && audioService != null) {
                // For example, a service paused on another page's list with
                // shouldAutoPlayNewPlaylist true starts track 0 here; a service on this very list
                // does not.
                if (audioService.isIdle()
                        || (audioService.shouldAutoPlayNewPlaylist() && !playlist.matches(audioService.getPlaylist()))) {
                    playFirstTrack();
                }
                // Cleared even when nothing started, so auto-play is tried at most once.
                autoPlayOnConnect = false;
            }
        }
    }

    /**
     * Hands newPlaylist to the service, keeping the track the service is on. A service playing
     * another playlist is left alone.
     */
    void syncPlayingPlaylist(Playlist newPlaylist) {
        // Without a service or a new list nothing is handed over, not even the player state.
        if (audioService != null && newPlaylist != null) {
            Playlist playingList = audioService.getPlaylist();
            if (playingList != null) {
                // When the service holds the very object in this.playlist, no index search is
                // needed and only the player state is copied.
                if (!playingList.isSameInstance(playlist)) {
                    if (!playingList.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept while its item still matches the playing item.
                    // Otherwise the item is searched in newPlaylist, first as an item and then by
                    // URI.
                    int trackIndex = playingList.getCurrentIndex();
                    AudioItem currentItem = audioService.getCurrentItem();
                    // Example: the service list is at index 3, but the playing item X is not its
                    // item 3. If newPlaylist holds X at 5, index 5 is set; if X is absent, the
                    // index stays as it was.
                    if (!AudioItem.matches(playingList.getItem(trackIndex), currentItem)) {
                        trackIndex = currentItem == null ? -1 : newPlaylist.indexOf(currentItem);
                        if (trackIndex == -1 && currentItem != null) {
                            trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                        }
                    }
                    // -1 or any index newPlaylist does not hold leaves newPlaylist's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Last, as the playlist sets its current track's state itself
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Also reached when the service had no playlist, so an idle service takes the new list
            // with no state copied.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Plays the row's track; the play intent doubles as the bind intent while no binding exists.
     */
    private void playTrackAtIndex(int trackIndex) {
        // The index moves even when nothing plays afterwards, so the list cursor follows the tap.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        // The item comes from the adapter. Without an adapter or a bound service the tap only
        // moves the cursor above.
        AudioItem item = getListAdapter() != null ? (AudioItem) getListAdapter().getItem(trackIndex) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            // Action and class come from the bound service object, so the request goes to the
            // service class that is connected.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
            startService(intent);
            // Nulling the title view makes updateSeekBar read the now-playing text again.
            trackTitleView = null;
            // This branch needs audioService to be non-null, so it is reached only while an
            // earlier connection object is still around.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                // Already bound: the bar is refreshed now instead of waiting for a connection
                // callback.
                updateSeekBar();
            }
        }
    }

    void playFirstTrack() {
        playTrackAtIndex(0);
    }

    /**
     * Plays the track with this URI, when the list holds it.
     */
    void playTrack(String uri) {
        // -1 means no playlist, a null URI or a URI the list lacks; nothing plays then.
        int index = playlist != null && uri != null ? playlist.indexOfUri(uri) : -1;
        if (index != -1) {
            playTrackAtIndex(index);
        }
    }

    final boolean isPlayingPlaylist() {
        // Compares with matches rather than identity, so the service holding an equal list also
        // counts. Callers rely on a true result to mean audioService is non-null.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * The tasks' check of a track's cache file: the cache service is bound and the file is there.
     */
    boolean isCached(String uri) {
        // An unbound cache service or a null or empty URI counts as not cached, without touching
        // the file system.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts a pass of the cache entries over the playlist unless one is running.
     */
    void refreshCacheStates() {
        // At most one pass runs at a time. A pending or running task blocks a new one until it
        // finishes or onStop cancels it.
        if (cacheService != null && playlist != null
                && (cacheTask == null || cacheTask.getStatus() == AsyncTask.Status.FINISHED)) {
            cacheTask = new CacheRefreshTask5();
            // The task reaches the activity through player, which must be set before execute.
            cacheTask.player = this;
            cacheTask.execute();
        }
    }

    void clearInfoTask() {
        infoTask = null;
    }

    void clearPendingInfoItem() {
        pendingInfoItem = null;
    }

    /**
     * True only for a URI that differs from the station that last failed.
     */
    boolean isDifferentFromLastError(String uri) {
        // A null lastErrorSource makes every non-null URI count as different, so the first lookup
        // always runs.
        return uri != null && !uri.equals(lastErrorSource);
    }

    /**
     * Fills the info fields from a station's status; LoadResult.empty() (compared by identity)
     * means none was read. Artist, album and genre are cleared, so their rows are hidden.
     */
    void applyTrackInfo(AudioItem item, LoadResult result) {
        // The title starts as the item's own; the description is copied at the end whatever the
        // result.
        infoTitle = item.getTitle();
        infoComment = "";
        // A null result is treated like the empty one: the comment stays empty and its row is
        // hidden.
        if (result != null && result != LoadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // The song title follows after a blank line. "Station" and "Song" give "Station", two
            // line separators, then "Song".
            if (result.getSongTitle().length() > 0) {
                infoTitle = infoTitle + lineSeparator + lineSeparator + result.getSongTitle();
            }
            // A status of 0 reads as offline and any other value as online. Then come current and
            // unique listeners, peak, max and bitrate, one per line.
            infoComment = getString(result.getStatus() != 0 ? R.string.metadata_status_online
                    : R.string.metadata_status_offline) + lineSeparator
                    + getString(R.string.metadata_current_listeners, result.getCurrentListeners(),
                            result.getUniqueListeners()) + lineSeparator
                    + getString(R.string.metadata_peak_listeners, result.getPeakListeners()) + lineSeparator
                    + getString(R.string.metadata_max_listeners, result.getMaxListeners()) + lineSeparator
                    + getString(R.string.metadata_bitrate, result.getBitrate());
        }
        // Cleared so that showInfoRow hides these rows for a station.
        infoArtist = "";
        infoAlbum = "";
        infoGenre = "";
        infoDetails = item.getDescription();
    }

    /**
     * Clears the task and the pending item, then shows the station's info.
     */
    void postTrackInfo(AudioItem item, LoadResult result) {
        infoTask = null;
        pendingInfoItem = null;
        // Posted through the handler, so the dialog change runs after the current callback
        // returns, on the UI thread.
        handler.post(new LoadedTrackDialogRunnable2(this, item, result));
    }

    private void setTimeTotal(String value) {
        // Found once and kept. Unlike the title view and the seek bar, onStop does not reset it.
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(value);
        }
    }

    /**
     * Writes into blinkView, the same view that stopTimeBlink makes visible again after blinking.
     */
    final void setTimeText(String value) {
        if (blinkView == null) {
            blinkView = (TextView) findViewById(R.id.time_current);
        }
        if (blinkView != null) {
            blinkView.setText(value);
        }
    }

    /**
     * statusText is kept even without the view, for onSaveInstanceState.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        // A null view here, as after onStop or a track tap, is looked up again before the text is
        // set.
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Exactly one of play and pause shows; pause only while this playlist plays.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        // The caller's flag counts only when the service plays this page's list. While another
        // page plays, this page shows play.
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
     * One Toast is reused, so quick messages replace each other.
     */
    private void showToast(String message) {
        // Null or empty messages show nothing; the options menu mode entries pass null on purpose.
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            toast.setText(message);
            toast.show();
        }
    }

    private void storeMode(String key, String value) {
        // commit writes synchronously, so getRepeatMode and getPlaylistMode see the new value on
        // the next call.
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * Applies the mode to the service and the playlist and stores its name under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // The service and the playlist are each optional. The indicator and the stored mode change
        // even with neither present.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        storeMode("REPEAT_MODE", repeatMode.name());
        showToast(message);
    }

    /**
     * SHUFFLE reshuffles this page's playlist; the service's playlist takes that order when it
     * holds the same tracks and is shuffled itself otherwise. Stored under PLAYLIST_MODE.
     */
    private void setPlaylistMode(PlayOrder playlistMode, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(playlistMode);
            // SHUFFLE reshuffles even when the list was already shuffled; SEQUENTIAL only changes
            // the order flag.
            if (playlistMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // The service's list is handled as well, since it may be a different object from this
        // page's list.
        Playlist playingList = audioService != null ? audioService.getPlaylist() : null;
        if (playingList != null) {
            playingList.setPlayOrder(playlistMode);
            // No page playlist, or a failed copyOrderFrom, makes the service's list shuffle on its
            // own.
            if (playlistMode == PlayOrder.SHUFFLE && (playlist == null || !playingList.copyOrderFrom(playlist))) {
                playingList.shuffle();
            }
        }
        updateShuffleIndicator(playlistMode);
        storeMode("PLAYLIST_MODE", playlistMode.name());
        showToast(message);
    }

    private void updateShuffleIndicator(PlayOrder playlistMode) {
        // Looked up on every call. A layout without the indicator is skipped silently.
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setImageResource(playlistMode == PlayOrder.SHUFFLE
                    ? R.drawable.ic_indicator_shuffle_on : R.drawable.ic_indicator_shuffle_off);
        }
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
            // OFF and any other value show the off icon.
            case OFF:
            default:
                repeatIndicator.setImageResource(R.drawable.ic_indicator_repeat_off);
                break;
            }
        }
    }

    /**
     * Both modes are read from preferences rather than the playlist, so the indicators show the
     * stored choice.
     */
    void updateIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * The stored mode, OFF by default. An unknown stored name throws.
     */
    final RepeatMode getRepeatMode() {
        // Reads the named preferences file on every call; nothing is cached in a field.
        return RepeatMode.valueOf(getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * The stored mode, SEQUENTIAL by default.
     */
    final PlayOrder getPlaylistMode() {
        // As with the repeat mode, an unknown stored name makes valueOf throw.
        return PlayOrder.valueOf(getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    }

    /**
     * Stores the first visible row and its offset for updateListAdapter, with the playlist's
     * player state and index, in the activity's own preferences.
     */
    private void savePlaybackState() {
        // Null when the list has no visible rows, which stores an offset of 0.
        View firstChild = getListView().getChildAt(0);
        SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
        editor.putInt("listIndex", getListView().getFirstVisiblePosition());
        // The first row's top, negative when it is partly scrolled off; updateListAdapter passes
        // it to setSelectionFromTop.
        editor.putInt("listTop", firstChild == null ? 0 : firstChild.getTop());
        if (playlist != null) {
            editor.putString("playerState", playlist.getPlayerState().name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        // Written synchronously, so the position is in place before the refresh path rebinds the
        // list.
        editor.commit();
    }

    /**
     * Text from the prepared service's now-playing text, else the playlist's current item, else
     * the page title.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        // Only a prepared service is asked; its no_track text counts as no text.
        if (audioService != null && audioService.isPrepared()) {
            String text = audioService.getNowPlayingText();
            // For example, text "Song" gives "Listening to: Song", and a shareable URL adds "
            // URI". With no text, the URI stands alone.
            if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, text);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUrlShared()) {
                nowPlaying = (nowPlaying.length() > 0 ? nowPlaying + " " : "") + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // With no prepared service, the playlist's current item is described through
            // formatNowPlaying, if there is a current index.
            nowPlaying = formatNowPlaying(playlist.getCurrentItem());
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // When nothing was found, the action bar title fills the same listening_to phrase, so the
        // share text is never empty.
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying.length() > 0 ? nowPlaying
                : getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)));
        return intent;
    }

    /**
     * Before the options menu exists the request is only recorded; onCreateOptionsMenu applies it.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Safe to call without a menu, as in onStop and the receiver.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Also drops a pending request, so onCreateOptionsMenu will not show the spinner later.
        startProgressWhenReady = false;
    }

    /**
     * Zeroes the bar and the current time only; the total time is left as it was.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Called once the service is bound, and on every state change to Playing.
     */
    final void onPlaybackServiceBound() {
        updateSeekBar();
    }

    /**
     * Looks the seek bar up again, as onStop nulls it. Position and duration of -1 show "0:00".
     * The bar is disabled while the service plays another playlist.
     */
    final void updateSeekBar() {
        // A missing bar, as in a layout without one, makes the whole update a no-op.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is read from the service only when no title view is cached, which
                    // playTrackAtIndex and onStop arrange.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // -1 from the service means unknown: the bar shows 0 and the text "0:00".
                    seekBar.setProgress(position != -1 ? position : 0);
                    setTimeText(position != -1 ? TimeFormat.format(position) : "0:00");
                    int duration = audioService.getDuration();
                    setTimeTotal(duration != -1 ? TimeFormat.format(duration) : "0:00");
                    if (audioService.isPlaying()) {
                        // Queued only while playing. A paused or stopped service leaves the bar
                        // where it is.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A fresh listener is attached on every update while this page's list plays.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener2(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // For another page's list the bar is disabled, and the play and pause buttons keep
                // their last state.
                seekBar.setEnabled(false);
            }
        }
    }

    void startTimeBlink() {
        // The null check covers a ticker that is gone. The playlist receiver calls this for a
        // paused service on this list.
        if (progressAnimator != null) {
            progressAnimator.start();
        }
    }

    void stopTimeBlink() {
        // Needs blinkView to restore the view, so with no view found yet the animator is left as
        // it is.
        if (progressAnimator != null && blinkView != null) {
            progressAnimator.stop();
            blinkView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The helper runs before the default back handling finishes the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.play) {
            // Play needs a bound service; before binding, the tap does nothing.
            if (audioService != null) {
                // Hand the service the playlist in case it changed since it was set
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // The playlist's current index, which may be -1 for a list with no current track;
                // 0 without a playlist.
                intent.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra(EXTRA_PLAYER_TYPE, 0);
                startService(intent);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev || id == R.id.next) {
            // While the service plays another list, prev and next only move this list's cursor.
            if (isPlayingPlaylist()) {
                startService(new Intent(id == R.id.prev ? audioService.getPrevAction() : audioService.getNextAction(),
                        null, this, audioService.getClass()));
            } else if (playlist != null) {
                // Moves only this list's cursor; nothing is sent to the service.
                if (id == R.id.prev) {
                    playlist.previous();
                } else {
                    playlist.next(NextReason.MANUAL);
                }
                ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
            } else {
                // No playlist yet, as while loading: a long toast instead.
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // Any mode other than SEQUENTIAL counts as shuffle on, so the tap turns it off.
            if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            // Each tap cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF.
            switch (getRepeatMode()) {
            // A stored ALL_TRACKS, or anything else, falls to the default branch and turns repeat
            // off.
            case OFF:
                setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                break;
            case ONE_TRACK:
                setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                break;
            default:
                setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                break;
            }
        }
    }

    /**
     * The group picks the action, the item id is the list position.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        // Looked up once for the entries that need it. The ringtone entries pass the position on
        // and look the item up again.
        AudioItem item = playlist != null ? playlist.getItem(menuItem.getItemId()) : null;
        switch (menuItem.getGroupId()) {
        case IDM_SET_AS_RINGTONE:
            setItemAsRingtone(menuItem.getItemId(), RingtoneManager.TYPE_RINGTONE);
            return true;
        case IDM_SET_AS_NOTIFICATION_SOUND:
            setItemAsRingtone(menuItem.getItemId(), RingtoneManager.TYPE_NOTIFICATION);
            return true;
        case IDM_SET_AS_ALARM_SOUND:
            setItemAsRingtone(menuItem.getItemId(), RingtoneManager.TYPE_ALARM);
            return true;
        case IDM_SHARE:
            if (item != null) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, formatNowPlaying(item));
                startActivity(shareIntent);
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            return true;
        case IDM_TRACK_INFO:
            // Nothing happens for a row the playlist no longer holds.
            if (item != null) {
                // onPrepareDialog for the progress dialog starts the lookup for pendingInfoItem.
                pendingInfoItem = item;
                showDialog(TRACK_INFO_PROGRESS_DIALOG);
            }
            return true;
        case IDM_CACHE_AUDIO_AND_PLAY:
        case IDM_CACHE_AUDIO:
            // Only cacheable tracks are downloaded, never a live stream.
            if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
                // The two cache entries differ only in this autoplay flag.
                boolean autoplay = menuItem.getGroupId() == IDM_CACHE_AUDIO_AND_PLAY;
                // Bound: the service is called directly. Unbound: a DOWNLOAD intent carries the
                // URI and the flag.
                if (cacheService != null) {
                    cacheService.downloadAudio(item.getUri(), false, autoplay);
                } else {
                    Intent intent = new Intent("net.mivorio.dev446828.app530265.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra(EXTRA_FROM_URI, item.getUri());
                    intent.putExtra("net.mivorio.dev446828.app530265.extra.AUTOPLAY", autoplay);
                    startService(intent);
                }
            }
            return true;
        case IDM_CANCEL_CACHE:
            // Cancelling needs a bound service. Unbound, the entry does nothing.
            if (item != null && cacheService != null) {
                cacheService.cancelDownload(item.getUri());
            }
            return true;
        case IDM_DELETE_FROM_CACHE:
            // Deletion works either way: a direct call, or a DELETE intent when the service is
            // unbound.
            if (item != null) {
                if (cacheService != null) {
                    cacheService.deleteFromCache(item.getUri());
                } else {
                    Intent intent = new Intent("net.mivorio.dev446828.app530265.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    intent.putExtra(EXTRA_FROM_URI, item.getUri());
                    startService(intent);
                }
            }
            return true;
        default:
            return super.onContextItemSelected(menuItem);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The stub exists only before its first inflation, so the controls are inflated once per
        // layout.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated controls with their own layout id, which the findViewById
            // calls below rely on.
            viewStub.setInflatedId(View.NO_ID);
            View musicControls = viewStub.inflate();
            TextView titleView = (TextView) musicControls.findViewById(R.id.track_title);
            if (titleView != null) {
                titleView.setTextColor(ColorUtil.parseColor("#bebebe"));
            }
        }
        // Only controls present in the layout get this activity as their click listener.
        for (int id : new int[] {R.id.play, R.id.pause, R.id.prev, R.id.next,
                R.id.indicator_shuffle_box, R.id.indicator_repeat_box}) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }

        // themeId is -1 only for a fresh object, so the theme is read once per instance.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureHomeButton(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "button_grid"));
            ActionBarHelper.applyStyle(this, actionBar, themeId);
        }

        // A long press on a row opens its context menu
        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        // The bitmap is released again in onDestroy by clearing the drawable.
        BitmapLoader.loadResourceInto(backgroundImage, getResources(), R.drawable.audio99357_background_image);

        // Set when a fetch was pending or the info dialog was showing, which leads loadPlaylist to
        // be given a maximum age of 0.
        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
            infoDialogShown = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastErrorSource = savedInstanceState.getString("LastBad7Html");
            pendingInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // For example, recreation while the progress dialog showed restores pendingInfoItem
            // and sets this.
            restoringTrackInfo = pendingInfoItem != null || infoDialogShown;
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoGenre = savedInstanceState.getString("TrackInfoGenre");
            infoComment = savedInstanceState.getString("TrackInfoComment");
            infoDetails = savedInstanceState.getString("TrackInfoDetails");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Shown again only when a title had been saved.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Restored before the menu exists, so onCreateOptionsMenu can replay the spinner.
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        autoPlayOnConnect = false;

        // While the manager still loads or expands (for an earlier instance) its answer is awaited.
        if (!Audio99357_PlaylistManager.isLoadingOrExpanding(this)) {
            // When the manager is idle, expandability is always recomputed from the arrays,
            // overriding the restored flag.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio99357_track_types,
                    R.array.Audio99357_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A saved playlist is reused for up to a day unless track info is being restored
                loadPlaylist(!restoringTrackInfo ? MAX_PLAYLIST_AGE_MILLISECS : 0L);
            } else {
                // Plain list: built at once from the four arrays and bound right away. No load or
                // save request is made.
                playlist = new PlaylistExpander(this).setName(PLAYLIST_NAME)
                        .setTracks(this, R.array.Audio99357_track_files, R.array.Audio99357_track_titles,
                                R.array.Audio99357_track_descriptions, R.array.Audio99357_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                // The adapter is set here. For an expandable list it is set only when the receiver
                // gets a result.
                updateListAdapter(listView);
            }
        } else {
            // A restored instance keeps its saved flags; only a new one recomputes them while the
            // manager is busy.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio99357_track_types,
                        R.array.Audio99357_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Only an expansion shows progress; a pending load shows nothing until it answers.
            if (Audio99357_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        AdHelper.init(this);
    }

    /**
     * Track info, the three sounds (ringtone only with a phone) and share; for a cacheable track
     * the cache entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The position is the item id of every entry, which onContextItemSelected reads back.
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        AudioItem item = playlist != null ? playlist.getItem(position) : null;
        if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(IDM_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            // Without a phone the ringtone entry is left out, in line with the check in
            // setItemAsRingtone.
            if (isPhoneAvailable()) {
                menu.add(IDM_SET_AS_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }
            menu.add(IDM_SET_AS_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
            menu.add(IDM_SET_AS_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
            menu.add(IDM_SHARE, position, 0, R.string.audio_context_menu_share);
            // The cache only for a cacheable track that is not a live stream.
            if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                menu.add(IDM_CACHE_AUDIO_AND_PLAY, position, 0, R.string.audio_context_menu_cache_and_play);
                menu.add(IDM_CACHE_AUDIO, position, 0, R.string.audio_context_menu_cache);
                menu.add(IDM_CANCEL_CACHE, position, 0, R.string.audio_context_menu_cancel_cache);
                menu.add(IDM_DELETE_FROM_CACHE, position, 0, R.string.audio_context_menu_delete_from_cache);
            }
        } else if (playlist != null) {
            // A row the playlist lacks gets only the generic header; with no playlist the menu
            // stays empty.
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
    }

    /**
     * Dialogs are built once per id and filled in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case ABOUT_DIALOG:
            return AboutDialog.create(this);
        case TRACK_INFO_DIALOG:
            // Kept in trackInfoView for onPrepareDialog, showInfoRow and onSaveInstanceState.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DismissClickListener2(this))
                    .setOnCancelListener(new CancelFlagListener(this)).create();
        case TRACK_INFO_PROGRESS_DIALOG:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog is handled by CancelTaskListener2, built with this
            // activity.
            progressDialog.setOnCancelListener(new CancelTaskListener2(this));
            return progressDialog;
        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        MenuItem shareItem = menu.findItem(R.id.share);
        if (shareItem != null) {
            // The provider gets the share text as it stands when the menu is built.
            ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
            if (provider != null) {
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
            }
        }
        // The default menu is inflated after the audio one, so its items, refresh among them,
        // follow.
        inflater.inflate(R.menu.default_options_menu, menu);

        // Without a refresh action refreshMenuItem stays null and progress is only recorded.
        if (needRefreshAction) {
            // Found in the default menu; a later showRefreshProgress call uses it directly.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            // Removed for a plain list, and refreshMenuItem cleared, so progress requests are only
            // recorded.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The helper runs before the platform's onDestroy.
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        // A running lookup is cancelled with interruption; the fields are nulled so no stale item
        // or service stays referenced.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            // Dropping the drawable lets the background bitmap be freed along with the activity.
            backgroundImage.setImageDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A row tap plays that row's track, binding first when no binding exists.
        playTrackAtIndex(position);
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.stop:
            // Stop needs a bound service; unbound, the entry is handled but does nothing.
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;
        case R.id.refresh:
            // The scroll position is saved first, for updateListAdapter to restore.
            savePlaybackState();
            expandPlaylist();
            break;
        case R.id.share:
            startActivity(createShareIntent());
            break;
        case R.id.shuffle_mode_on:
            // Menu mode changes pass no message, so no toast shows; the indicator taps in onClick
            // do show one.
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            setRepeatMode(RepeatMode.OFF, null);
            break;
        case R.id.repeat_mode_single:
            setRepeatMode(RepeatMode.ONE_TRACK, null);
            break;
        case R.id.repeat_mode_all:
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
            break;
        case R.id.goto_current_track:
            // On this page the entry only shows a toast.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;
        default:
            // Anything else goes to ActionBarHelper first, then to the superclass.
            handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Runs on every pause, so the scroll position is there for the next updateListAdapter,
        // even after the process ends.
        savePlaybackState();
    }

    /**
     * Shows a heading, line and text of the info dialog only when the value is non-empty.
     */
    private void showInfoRow(int headingId, int lineId, int textId, String value) {
        // For example, an empty genre hides the heading, line and text of its row; a null value
        // hides them too.
        int visibility = value != null && value.length() > 0 ? View.VISIBLE : View.GONE;
        trackInfoView.findViewById(headingId).setVisibility(visibility);
        trackInfoView.findViewById(lineId).setVisibility(visibility);
        TextView textView = (TextView) trackInfoView.findViewById(textId);
        textView.setText(value);
        textView.setVisibility(visibility);
    }

    /**
     * The info dialog shows the fields, the genre under its own heading. The progress dialog
     * starts the lookup: a station's status page (unless it failed last time), an asset's tags, or
     * a hosted track's tags.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            // Filled only while the flag is set. Otherwise the dialog shows whatever its views
            // held before.
            if (infoDialogShown && trackInfoView != null) {
                ((TextView) trackInfoView.findViewById(R.id.title_text)).setText(
                        infoTitle != null && infoTitle.length() > 0 ? infoTitle : getString(R.string.track_has_no_title));
                showInfoRow(R.id.artist_heading, R.id.artist_line, R.id.artist_text, infoArtist);
                showInfoRow(R.id.album_heading, R.id.album_line, R.id.album_text, infoAlbum);
                ((TextView) trackInfoView.findViewById(R.id.year_heading)).setText(R.string.Audio99357_track_info_genre);
                showInfoRow(R.id.year_heading, R.id.year_line, R.id.year_text, infoGenre);
                showInfoRow(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, infoComment);
                showInfoRow(R.id.description_heading, R.id.description_line, R.id.description_text, infoDetails);
                ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                // Posted so the scroll runs after the dialog is laid out.
                scrollView.post(new ScrollToPositionRunnable4(this, scrollView));
            }
        } else if (id == TRACK_INFO_PROGRESS_DIALOG) {
            // Captured once; a station lookup, an asset's tags or a hosted track's tags are chosen
            // by the item's type.
            AudioItem item = pendingInfoItem;
            if (item == null) {
                // With no pending item, a runnable is posted instead of a lookup.
                handler.post(new UnableToGetInfoRunnable2(this));
            } else if (item.getTrackType().isLiveStream()) {
                // A station that failed last time is not asked again. Its info shows at once with
                // an empty result, so only title and description appear.
                if (isDifferentFromLastError(item.getUri())) {
                    MetadataLoadTask task = new MetadataLoadTask(new TrackLoadListener2(this, item));
                    infoTask = task;
                    task.execute(item.getUri());
                } else {
                    postTrackInfo(item, LoadResult.empty());
                }
            } else if (item.isAsset()) {
                MetadataTask task = new MetadataTask(new TrackInfoLoadCallback(this, item));
                infoTask = task;
                try {
                    // The folder is the constant one: after a restart the playlist may still be loading.
                    task.execute(getAssets().openFd(FOLDER + "/" + item.getUri()));
                } catch (IOException e) {
                    // The asset could not be opened: the task and pending item are cleared and the
                    // item's own info is shown instead.
                    infoTask = null;
                    pendingInfoItem = null;
                    handler.post(new ItemInfoDialogRunnable2(this, item));
                }
            } else {
                StreamInfoLoadTask task = new StreamInfoLoadTask(new TrackInfoLoadCallback(this, item));
                infoTask = task;
                task.execute(item.getUri());
            }
        }
    }

    /**
     * Checks the submenu entries of the stored shuffle and repeat modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        SubMenu subMenu = menuItem != null ? menuItem.getSubMenu() : null;
        if (subMenu != null) {
            // Any mode other than SEQUENTIAL checks the on entry.
            MenuItem subMenuItem = subMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL
                    ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            if (subMenuItem != null) {
                subMenuItem.setChecked(true);
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        subMenu = menuItem != null ? menuItem.getSubMenu() : null;
        if (subMenu != null) {
            RepeatMode repeatMode = getRepeatMode();
            // ONE_TRACK and ALL_TRACKS map to their own entries; anything else checks off.
            MenuItem subMenuItem = subMenu.findItem(repeatMode == RepeatMode.ONE_TRACK ? R.id.repeat_mode_single
                    : repeatMode == RepeatMode.ALL_TRACKS ? R.id.repeat_mode_all : R.id.repeat_mode_off);
            if (subMenuItem != null) {
                subMenuItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * An expandable playlist is refreshed: expanded again after an expansion, reloaded after a
     * save.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable list is refreshed; a plain list keeps what onCreate built.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            // Any status other than EXPANDED or SAVED leaves the playlist as it is.
            PlaylistStatus status = Audio99357_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(MAX_PLAYLIST_AGE_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Applied in onResume, after the adapter is set.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            // Nulled so a later resume without a new saved state keeps the current scroll.
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onRestoreInstanceState and applied in onResume, after the adapter is set.
        outState.putParcelable("listState", getListView().onSaveInstanceState());
        // Left out when no fetch is pending; onCreate then reads null and does not count it as
        // restoring.
        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
        outState.putString("LastBad7Html", lastErrorSource);
        outState.putBoolean("ShowingTrackInfo", infoDialogShown);
        // The dialog's scroll offset is kept only while it shows.
        if (infoDialogShown && trackInfoView != null) {
            infoScrollY = trackInfoView.findViewById(R.id.scrollview).getScrollY();
            outState.putInt("TrackInfoScrollY", infoScrollY);
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoGenre", infoGenre);
        outState.putString("TrackInfoComment", infoComment);
        outState.putString("TrackInfoDetails", infoDetails);
        // These three flags let onCreate skip recomputing them while the manager is still busy.
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        // The theme id read in onCreate is applied again on every start.
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        // BIND_AUTO_CREATE creates the service if it is not running. The START action and player
        // type go with the bind intent.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent playerIntent = new Intent("net.mivorio.dev446828.app530265.audio.action.START", null,
                    this, AudioService.class);
            // Player type 0, the same value the play button sends.
            playerIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
            bindService(playerIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound && !cacheServiceBinding) {
            cacheServiceBinding = true;
            bindService(new Intent("net.mivorio.dev446828.app530265.AudioCache.action.START", null,
                    this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered here and unregistered in onStop.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(AudioService.STATE_CHANGED);
            intentFilter.addAction(AudioService.NOW_PLAYING_TEXT_CHANGED);
            intentFilter.addAction(AudioService.POSITION_CHANGED);
            intentFilter.addAction(AudioService.TRACK_CHANGED);
            intentFilter.addAction(AudioService.ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio99357$AudioServiceReceiver(this);
            registerReceiver(audioServiceReceiver, intentFilter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "net.mivorio.dev446828.app530265.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("net.mivorio.dev446828.app530265.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio99357$SetRingtoneReceiver(this);
            registerReceiver(setRingtoneReceiver, intentFilter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(MANAGER + ".broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(MANAGER + ".broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(MANAGER + ".broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(MANAGER + ".broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction(MANAGER + ".broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio99357$PlaylistManagerReceiver(this);
            registerReceiver(playlistManagerReceiver, intentFilter);
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("net.mivorio.dev446828.app530265.AudioCache.broadcast.LOADED");
            // Together with LOADED above, the cache receiver hears five actions under one prefix.
            for (String action : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR"}) {
                intentFilter.addAction("net.mivorio.dev446828.app530265.AudioCache.broadcast." + action);
            }
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Audio99357$AudioCacheServiceReceiver(this);
            registerReceiver(audioCacheServiceReceiver, intentFilter);
        }

        // Last, so the seek bar shows the service if it is already bound.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        // Saving happens only for an expandable list; a plain one is rebuilt in onCreate.
        super.onStop();
        // The playlist is not saved again while a save still runs.
        if (playlistExpandable && !Audio99357_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // The cache pass is cancelled before its service is unbound below.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Unbinding also covers a binding still in progress, so the connection is released either
        // way.
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound || cacheServiceBinding) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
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
        // Looked up again on the next start.
        trackTitleView = null;
        // Found again in updateSeekBar; code that runs while stopped must expect null.
        seekBar = null;
        // Clears the spinner and any recorded request. A load or expansion still running answers
        // after the receiver is gone.
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }
}
