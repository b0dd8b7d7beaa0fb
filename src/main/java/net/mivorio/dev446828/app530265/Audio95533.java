/*
 * Shows one playlist as a list with play, pause, previous, next, shuffle and repeat controls, a
 * seek bar, a track info dialog and per-track context actions for sounds, sharing, playback and
 * caching. onCreate either builds the playlist at once from resource arrays or asks the playlist
 * manager to load it, with expansion as the fallback; the answers come back through the receivers
 * registered in onStart. The bound AudioService holds the playback state: the page hands it its
 * playlist, sends it play, pause, stop, previous and next intents, and mirrors its position and
 * title in the views. Shuffle and repeat are read back from shared preferences on each use, while
 * the list's scroll position is kept in the activity's own preferences.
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
 * List screen for one playlist. It binds to AudioService for playback and to AudioCacheService
 * for its own cache file, and asks Audio95533_PlaylistManager to load, expand and save the
 * playlist. Results arrive through four receivers that exist only between onStart and onStop.
 * Shuffle and repeat choices are stored in the shared preferences file named after AudioActivity.
 */
public class Audio95533 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Shared by all instances; onCreate asks it whether the action bar's home button should act as
     * up.
     */
    private static HomeUpChecker homeUpChecker = new HomeUpChecker();
    /**
     * -1 means not yet resolved; onCreate asks ActionBarHelper only while it is still -1.
     */
    int themeId = -1;
    private static boolean debugEnabled = false;
    private static boolean loggingEnabled = false;

    private View trackInfoView = null;
    /**
     * The info dialog's vertical scroll offset: captured in onSaveInstanceState while the dialog
     * shows, restored in onCreate, and set back to 0 by prepareInfoDialog.
     */
    int infoScrollY;
    /**
     * The info dialog's texts. applyTrackInfo fills them, onPrepareDialog shows them, and they
     * survive recreation through the saved state.
     */
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackComment;
    String trackDescription;
    /**
     * Only while this is set does onPrepareDialog fill dialog 2 and onSaveInstanceState capture
     * its scroll offset; after recreation it also makes onCreate load with a max age of 0.
     */
    boolean infoDialogShown;
    /**
     * The track that dialog 3 is fetching info for. The context menu sets it, and finishInfoLookup
     * and onDestroy clear it; it is kept across recreation, so the next preparing of dialog 3
     * starts the lookup again.
     */
    AudioItem pendingInfoItem;
    /**
     * The running lookup, kept so that onDestroy can cancel it.
     */
    TrackInfoLoadTask infoTask;
    /**
     * A live stream whose status page failed with code -1 or -3 (set by ErrorCallback2). Its next
     * info request shows the item's own fields without asking the station again.
     */
    volatile String errorUrl = null;
    private Toast toast = null;

    /**
     * audioServiceBound and bindRequested are separate so onStart does not bind a second time
     * while a bind still waits for its connection callback. onStop clears both after unbinding.
     */
    boolean audioServiceBound = false;
    private boolean bindRequested = false;
    /**
     * The cache service uses the same pair of flags, and onStop clears them the same way.
     */
    boolean cacheServiceBound = false;
    private boolean cacheBindRequested = false;

    /**
     * Null until the connection delivers the service, and again after onDestroy. The uses here
     * either check it or follow a true isPlayingPlaylist, which implies it is set.
     */
    AudioService audioService = null;
    AudioCacheService cacheService = null;

    /**
     * Switches for the context menu entries and their actions; shareMenuEnabled decides whether
     * the action bar keeps its share item.
     */
    private boolean ringtoneEnabled = true;
    private boolean shareEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * When set, the service connection plays the first track once the playlist is settled.
     */
    boolean pendingPlayback = false;
    Playlist playlist;
    /**
     * Null before onCreateOptionsMenu and whenever the refresh item is removed; both progress
     * methods check it before use.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a request to show refresh progress made before the refresh menu item existed;
     * onCreateOptionsMenu replays it.
     */
    private boolean progressWhenReady = false;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays. It is set when the playlist
     * can be expanded and is saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Whether the track arrays need the manager to expand them. It drives the load in onCreate,
     * the refresh in onRestart and the save in onStop.
     */
    private boolean playlistExpandable = false;
    private Parcelable listState;
    /**
     * The blink phase: BlinkRunnableAlt shows the current time when it is set and hides it when not.
     */
    boolean blinkOn = false;
    /**
     * At most one sync runs: syncCacheState cancels the previous one, and onStop cancels and drops
     * it.
     */
    private PlaybackCacheSyncTask2 cacheSyncTask;
    /**
     * The views are looked up on first use and cached. onStop drops the title view and the seek
     * bar, so they are looked up again after a restart.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    SeekBar seekBar;
    TextView blinkView;
    private TextView totalTimeView;
    private ImageView backgroundImage;
    /**
     * Created with the activity on the main thread, so runnables posted from the lookup callbacks
     * run there.
     */
    private final Handler handler = new Handler();
    /**
     * The last title given to setTrackTitle, kept for onSaveInstanceState even when the view is
     * missing.
     */
    String statusText;

    /**
     * Each connection object is passed to both bindService and unbindService, so the same instance
     * must be kept for the page's life.
     */
    private ServiceConnection audioConnection = new AudioServiceConnectionAlt(this);

    private ServiceConnection cacheConnection = new CacheServiceConnectionAlt(this);

    /**
     * Blinks the current time while the player is paused.
     */
    ProgressTicker blinkTicker = new ProgressTicker(new BlinkRunnableAlt(this));

    /**
     * Non-null exactly between onStart and onStop; the null checks in onStart keep a receiver from
     * being registered twice.
     */
    private Audio95533$AudioServiceReceiver audioServiceReceiver;
    private Audio95533$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio95533$SetRingtoneReceiver setRingtoneReceiver;
    private Audio95533$AudioCacheServiceReceiver audioCacheServiceReceiver;

    /**
     * refreshPlayerState posts this about once a second, and only while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdaterAlt(this);

    static boolean isDebugEnabled()
    {
        return debugEnabled;
    }

    static boolean isLoggingEnabled()
    {
        return loggingEnabled;
    }

    static String formatTime(int millis)
    {
        return TimeFormat.format(millis);
    }

    /**
     * Builds the "listening to" text for an item: the title, then album, artist and year in
     * parentheses, skipping empty ones, then the URI when the item shares it. An untitled item
     * shows its URI alone.
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String nowPlayingText = "";
        // A null item still yields the listening_to text, formatted with an empty name.
        if (item == null)
            return getString(R.string.listening_to, nowPlayingText);
        String itemName = item.getTitle();
        boolean showUri = true;
        if (itemName != null && itemName.length() > 0)
        {
            nowPlayingText = itemName;
            StringBuilder details = new StringBuilder();
            // Example: album "A", an empty artist and year "2000" give details "A, 2000", so a
            // title "T" becomes "T (A, 2000)".
            for (String part : new String[] {item.getAlbum(), item.getArtist(), item.getYear()})
            {
                if (part != null && part.length() > 0)
                    details.append(details.length() > 0 ? ", " : "").append(part);
            }
            if (details.length() > 0)
                nowPlayingText += " (" + details + ")";
        }
        else
        {
            String uri = item.getUri();
            if (uri != null && uri.length() > 0)
                nowPlayingText = uri;
            // showUri is cleared here because the URI already is the whole text, so it is not
            // appended a second time.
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
     * type is one of RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. The work is
     * done by SetRingtoneService, whose outcome is broadcast back to SetRingtoneReceiver.
     */
    private void setRingtone(int which, int type)
    {
        // Checked first: without mounted external storage no other check runs, and the toast names
        // the sound type.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                // An index out of range gives a null item and the could-not-get-selected-item
                // message instead of an exception.
                AudioItem item = playlist.isValidIndex(which) ? playlist.getItem(which) : null;
                if (item != null)
                {
                    // Live streams have no fixed file to use as a sound.
                    if (item.getTrackType().isLiveStream())
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    else
                    {
                        // The item travels as a parcel extra, together with the playlist's folder
                        // and the requested sound type.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.AUDIO_ITEM", item);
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
    }

    /**
     * maxAge is passed through as MAX_AGE_MILLISECS (86400000, 24 hours, or 0). The result comes
     * back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void startLoadPlaylist(long maxAge)
    {
        // expandPlaylist and savePlaylist use the same file name, so load, expand and save all
        // work on one stored list.
        Intent intent = new Intent("net.mivorio.dev446828.app530265.Audio95533.PlaylistManager.action.LOAD", null, this, Audio95533_PlaylistManager.class);
        intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", "Audio95533_playlist.json");
        intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter once and afterwards only swaps its playlist, then restores the scroll
     * position saveListPosition stored.
     */
    void refreshListAdapter(ListView list)
    {
        // With a null list view nothing happens, and pendingPlayback stays set.
        if (list != null)
        {
            if (getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95533));
            else
                ((PlaylistAdapter)getListAdapter()).setPlaylist(playlist);

            // These keys are written by saveListPosition; with nothing stored, row 0 at offset 0
            // is selected.
            SharedPreferences savedState = getPreferences(MODE_PRIVATE);
            if (savedState != null)
                getListView().setSelectionFromTop(savedState.getInt("listIndex", 0), savedState.getInt("listTop", 0));
            // The pending playback starts track 0 when the service is idle, or stopped or paused
            // on another playlist; the flag is consumed either way.
            if (pendingPlayback && playlist != null && audioService != null)
            {
                if (audioService.isIdle() || (audioService.shouldAutoPlayNewPlaylist() && !playlist.matches(audioService.getPlaylist())))
                    startPendingPlayback();
                clearPendingPlayback();
            }
        }
    }

    /**
     * Fills the track info fields from a station's status, or from the item alone when there is
     * none. LoadResult.empty() is compared by identity.
     */
    void applyTrackInfo(AudioItem item, LoadResult result)
    {
        // onPrepareDialog passes LoadResult.empty() for a stream whose status page failed before,
        // and that takes the else branch.
        if (result != null && result != LoadResult.empty())
        {
            String newline = System.getProperty("line.separator");
            // Example: item title "Radio" and song title "Song" give "Radio", two line separators,
            // then "Song".
            if (result.getSongTitle().length() > 0)
                trackTitle = item.getTitle() + newline + newline + result.getSongTitle();
            else
                trackTitle = item.getTitle();
            // Status 0 reads as offline and any other value as online; the listener counts and the
            // bitrate follow, one per line.
            trackComment = new StringBuilder()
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
            trackTitle = item.getTitle();
            trackComment = "";
        }
        // Blanked so that values of a previously shown item cannot reappear in the dialog.
        trackArtist = "";
        trackAlbum = "";
        trackYear = "";
        // The description always comes from the item, never from the station.
        trackDescription = item.getDescription();
    }

    /**
     * A station's status arrived (ErrorCallback2). The lookup is over, and the dialog is shown from
     * the handler.
     */
    void onTrackInfoLoaded(AudioItem item, LoadResult result)
    {
        // The task and the pending item are cleared before the dialog is posted, so a later
        // preparing of dialog 3 finds no item and takes the error path.
        clearInfoTask();
        finishInfoLookup();
        handler.post(new ShowTrackDialogTaskAlt(this, item, result));
    }

    void clearInfoTask()
    {
        infoTask = null;
    }

    void finishInfoLookup()
    {
        pendingInfoItem = null;
    }

    /**
     * A fresh info dialog starts at its top.
     */
    void prepareInfoDialog()
    {
        infoScrollY = 0;
    }

    /**
     * True for a URI that is not the stream whose status page last failed.
     */
    boolean isNewStreamUrl(String uri)
    {
        // Example: while errorUrl is null every non-null URI counts as new; a null URI never does.
        return uri != null && !uri.equals(errorUrl);
    }

    /**
     * Cached means the cache file for uri exists on disk.
     */
    boolean isCacheFileValid(String uri)
    {
        // Short-circuits before getFilePath when the service is unbound or the URI is null or
        // empty, so the disk is only checked for a real path.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Aligns the cache marks of this playlist's tracks with the files and the player, in the
     * background; a run still going is cancelled first.
     */
    void syncCacheState()
    {
        if (cacheService != null && playlist != null)
        {
            // cancel(true) may interrupt the old run; the new task gets the page through its
            // activity field before execute.
            if (cacheSyncTask != null)
                cacheSyncTask.cancel(true);
            cacheSyncTask = new PlaybackCacheSyncTask2();
            cacheSyncTask.activity = this;
            cacheSyncTask.execute();
        }
    }

    /**
     * The cache service is gone; the running sync is no longer this page's to cancel.
     */
    void handleCacheDisconnect()
    {
        cacheSyncTask = null;
    }

    void updateShuffleIcon(PlayOrder mode)
    {
        ImageView icon = (ImageView)findViewById(R.id.indicator_shuffle);
        if (icon != null)
            icon.setImageResource(mode == PlayOrder.SHUFFLE ? R.drawable.ic_indicator_shuffle_on : R.drawable.ic_indicator_shuffle_off);
    }

    void updateRepeatIcon(RepeatMode mode)
    {
        ImageView icon = (ImageView)findViewById(R.id.indicator_repeat);
        if (icon != null)
        {
            switch (mode)
            {
                case ONE_TRACK:
                    icon.setImageResource(R.drawable.ic_indicator_repeat_one);
                    break;

                case ALL_TRACKS:
                    icon.setImageResource(R.drawable.ic_indicator_repeat_all);
                    break;

                // OFF and any other mode show the off icon.
                default:
                    icon.setImageResource(R.drawable.ic_indicator_repeat_off);
                    break;
            }
        }
    }

    void updateUiState()
    {
        updateShuffleIcon(getPlayOrder());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * Applies the order to the page's list and the player's list, stores it and shows message
     * when it is non-empty. The player's list is shuffled only when it cannot take the page's
     * shuffled order.
     */
    private void setPlayOrder(PlayOrder mode, String message)
    {
        if (playlist != null)
        {
            playlist.setPlayOrder(mode);
            // The page's list is shuffled first, so the player's list can copy that order below.
            if (mode == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlayOrder(mode);
            // When there is no page list, or copyOrderFrom returns false, the player's list
            // shuffles on its own and its order can then differ from the page's.
            if (mode == PlayOrder.SHUFFLE && (playlist != null ? !servicePlaylist.copyOrderFrom(playlist) : true))
                servicePlaylist.shuffle();
        }
        updateShuffleIcon(mode);
        // Stored under PLAYLIST_MODE, which getPlayOrder reads back; commit writes synchronously,
        // so the next read already sees the new mode.
        SharedPreferences settings = getSharedPreferences("net.mivorio.dev446828.app530265.AudioActivity", MODE_PRIVATE);
        if (settings != null)
            settings.edit().putString("PLAYLIST_MODE", mode.name()).commit();
        // The options menu passes null, and showToast then shows nothing.
        showToast(message);
    }

    private void setRepeatMode(RepeatMode mode, String message)
    {
        // Repeat goes to the service itself rather than to its playlist; the page's list gets it
        // too, and REPEAT_MODE stores it for getRepeatMode.
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);
        updateRepeatIcon(mode);
        SharedPreferences settings = getSharedPreferences("net.mivorio.dev446828.app530265.AudioActivity", MODE_PRIVATE);
        if (settings != null)
            settings.edit().putString("REPEAT_MODE", mode.name()).commit();
        showToast(message);
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when enabled is true and the
     * service holds this page's playlist.
     */
    void updatePlayPauseButtons(boolean enabled)
    {
        // Example: refreshPlayerState passes audioService.isPlaying(), so a service that is
        // playing another playlist still leaves play visible here.
        boolean isPlaying = enabled && isPlayingPlaylist();
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * The adapter must already be set: the item is read from it.
     */
    void playTrack(int which)
    {
        // The page's list records the chosen track even when no service is bound.
        if (playlist != null)
            playlist.setCurrentIndex(which);
        AudioItem item = (AudioItem)getListAdapter().getItem(which);
        if (item != null && audioService != null)
        {
            // The playlist is handed over before the play intent, so TRACK_INDEX refers to it.
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            // Auto resume is switched off here, as it is in the pause, stop and rewind menu
            // actions.
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("net.mivorio.dev446828.app530265.extra.TRACK_INDEX", which);
            // Started as well as bound, so playback keeps running after onStop unbinds.
            startService(intent);

            // The next refreshPlayerState re-reads the track title from the service.
            trackTitleView = null;
            // Without a binding there is no connection to read the state from, so the page binds
            // with the same intent; otherwise it refreshes now.
            if (!audioServiceBound)
            {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
                refreshPlayerState();
        }
    }

    /**
     * The pending playback starts from the first track.
     */
    void startPendingPlayback()
    {
        playTrack(0);
    }

    /**
     * The pending playback has been dealt with.
     */
    void clearPendingPlayback()
    {
        pendingPlayback = false;
    }

    /**
     * Hands a new playlist to the player, keeping the player's current track and state when the
     * player holds the same tracks.
     */
    void syncPlaylistWithService(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist playerPlaylist = audioService.getPlaylist();
            if (playerPlaylist != null)
            {
                Playlist.sync();
                // When the player already holds the page's current list object, the index matching
                // is skipped and only the player state is copied.
                if (!playerPlaylist.isSameInstance(playlist))
                {
                    // A player list with other tracks is left alone.
                    if (!playerPlaylist.matches(newPlaylist))
                        return;
                    // The player's own index is trusted only when its item is the track the
                    // service is on; otherwise the track is searched in the new list, first as the
                    // same item, then by URI.
                    int index = playerPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.matches(playerPlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem item = audioService.getCurrentItem();
                        index = -1;
                        if (item != null)
                        {
                            // Example: if the player's index 3 holds an item other than
                            // getCurrentItem and that track sits at 5 in the new list, the new
                            // list's current index becomes 5.
                            index = newPlaylist.indexOf(item);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(item.getUri());
                        }
                    }
                    // -1 fails isValidIndex, so a track that was not found leaves the new list's
                    // index as it was.
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // Copied whenever the player had a list, so the new list reports the same playing
                // or paused state as the old one.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Also reached when the player had no list; it then simply takes the new one.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Reuses one Toast, so a quick series of messages replaces the text shown.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            toast.setText(message);
            toast.show();
        }
    }

    private void setTotalTime(String time)
    {
        if (totalTimeView == null)
            totalTimeView = (TextView)findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(time);
    }

    private String ringtoneTypeName(int type)
    {
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);

            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);

            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);

            default:
                // setRingtone only passes the three RingtoneManager types, so any other value is a
                // caller error.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    final void setTimeText(String time)
    {
        if (blinkView == null)
            blinkView = (TextView)findViewById(R.id.time_current);
        if (blinkView != null)
            blinkView.setText(time);
    }

    /**
     * The empty playlist to expand is handed to the manager through setCurrentPlaylist; the
     * intent carries the resource ids and the file name. The manager answers with a
     * PLAYLIST_EXPANDED or ERROR broadcast, and refresh progress shows until then.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("net.mivorio.dev446828.app530265.Audio95533.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio95533_PlaylistManager.class);
        // Uses the same name, source and owner as the list onCreate builds, and takes the stored
        // order and repeat mode.
        Playlist newPlaylist = new PlaylistExpander(this)
            .setName("Audio95533/playlist_530265_446828_95533")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getPlayOrder())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        if (newPlaylist != null)
        {
            Audio95533_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95533_track_files);
            intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95533_track_titles);
            intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95533_track_descriptions);
            intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95533_track_types);
            intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", "Audio95533_playlist.json");
            // This flag is why PlaylistManagerReceiver does not save an expanded list a second
            // time.
            intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Progress starts only after the request is sent; without the menu item it waits for
            // onCreateOptionsMenu.
            showRefreshProgress();
        }
        else
        {
            // On failure the adapter is refreshed with whatever playlist the page still holds,
            // which may be null.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    final void setTrackTitle(String title)
    {
        // Kept even without the view, because onSaveInstanceState stores statusText.
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    final RepeatMode getRepeatMode()
    {
        SharedPreferences settings = getSharedPreferences("net.mivorio.dev446828.app530265.AudioActivity", MODE_PRIVATE);
        // Defaults to OFF when nothing is stored; valueOf throws for a stored name that is no
        // RepeatMode.
        return RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    final PlayOrder getPlayOrder()
    {
        SharedPreferences settings = getSharedPreferences("net.mivorio.dev446828.app530265.AudioActivity", MODE_PRIVATE);
        // Defaults to SEQUENTIAL when nothing is stored; valueOf throws for a stored name that is
        // no PlayOrder.
        return PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    }

    /**
     * Saves the first visible row and its pixel offset, for refreshListAdapter to restore.
     */
    private void saveListPosition()
    {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // Example: with row 12 first and scrolled 30 pixels up, listIndex 12 and listTop -30 are
        // stored, and setSelectionFromTop reproduces that position.
        int top = v == null ? 0 : v.getTop();
        SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);
        if (playlist != null)
        {
            editor.putString("playerState", playlist.getPlayerState().name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
    }

    /**
     * The service plays this page's playlist: only then may the seek bar move the player.
     */
    final boolean isPlayingPlaylist()
    {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    private boolean hasTelephony()
    {
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A null manager counts as having telephony.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The share text comes from the first source that gives one: the prepared player's track
     * (not the no_track placeholder), with its URI when shared; then the page's current item; then
     * the page title.
     */
    private Intent buildShareIntent()
    {
        String shareText = "";
        // Example: a prepared service with text "Song" and a shared URI u gives
        // listening_to("Song"), a space and u. An unprepared service and a page list with no
        // current track fall through to the page title.
        if (audioService != null && audioService.isPrepared())
        {
            String itemName = audioService.getNowPlayingText();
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
            shareText = buildNowPlayingText(playlist.getCurrentItem());
        // Also covers a prepared service whose text is empty or the no_track placeholder and whose
        // URI is not shared.
        if (shareText.length() == 0)
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        return shareIntent(shareText);
    }

    private Intent shareIntent(String text)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Without the refresh menu item the request is only recorded; onCreateOptionsMenu replays it.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            // Cleared so that onCreateOptionsMenu does not replay a request that is already shown.
            progressWhenReady = false;
        }
        else
            progressWhenReady = true;
    }

    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        // Also drops a recorded request, so a menu created later starts without progress.
        progressWhenReady = false;
    }

    /**
     * Shows the player's position, duration and title. The seek bar is looked up on every call,
     * because onStop drops it, and is enabled only while the service holds this page's playlist.
     */
    final void refreshPlayerState()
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
                    // A position of -1 means none is known, and the bar and the time text then
                    // show zero.
                    seekBar.setProgress(pos != -1 ? pos : 0);
                    setTimeText(pos != -1 ? formatTime(pos) : "0:00");
                    int dur = audioService.getDuration();
                    setTotalTime(dur != -1 ? formatTime(dur) : "0:00");
                    // The one-second loop runs only while playing.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000);
                }
                else
                    seekBar.setProgress(0);
                // A new listener is set on every refresh and replaces the previous one.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerAlt(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
                seekBar.setEnabled(false);
        }
    }

    void onPlaybackPaused()
    {
        // Starts the ticker that runs BlinkRunnableAlt; stopBlink ends it.
        blinkTicker.start();
    }

    void stopBlink()
    {
        // Stopping can fall in the hidden phase, so the time is made visible again.
        blinkTicker.stop();
        if (blinkView != null)
            blinkView.setVisibility(View.VISIBLE);
    }

    /**
     * The playlist is handed over through setCurrentPlaylist; the intent carries the file name.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("net.mivorio.dev446828.app530265.Audio95533.PlaylistManager.action.SAVE", null, this, Audio95533_PlaylistManager.class);
        intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", "Audio95533_playlist.json");
        // Set before startService, so the list is already handed over when the SAVE intent is
        // handled.
        Audio95533_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    public void onBackPressed()
    {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.play)
        {
            if (audioService != null)
            {
                // The page's list is handed over on every play, so play always runs this page's
                // playlist.
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("net.mivorio.dev446828.app530265.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("net.mivorio.dev446828.app530265.extra.PLAYER_TYPE", 0);
                startService(intent);
            }
        }
        else if (id == R.id.pause)
        {
            if (audioService != null)
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        else if (id == R.id.prev || id == R.id.next)
        {
            // When the player holds this playlist, the service moves the track. Otherwise only
            // the highlighted index in the page's list moves.
            if (isPlayingPlaylist())
                startService(new Intent(id == R.id.prev ? audioService.getPrevAction() : audioService.getNextAction(), null, this, audioService.getClass()));
            else if (playlist != null)
            {
                if (id == R.id.prev)
                    playlist.previous();
                else
                    playlist.next(NextReason.MANUAL);
                ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
            }
            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.indicator_shuffle_box)
        {
            // Any order other than SEQUENTIAL counts as shuffle on, so a tap turns it off.
            if (getPlayOrder() == PlayOrder.SEQUENTIAL)
                setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        else if (id == R.id.indicator_repeat_box)
        {
            // Each tap cycles OFF, ONE_TRACK, ALL_TRACKS.
            switch (getRepeatMode())
            {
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
     * The item id carries the list position and the group id the action. Groups 11 to 19 act on
     * the cache and the player: cache and play, cache, cancel caching, play (14, 15), pause, stop,
     * rewind with its saved position reset, delete from the cache.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        int index = item.getItemId();
        // An index of -1 yields no track. isValidIndex is not checked here because
        // onCreateContextMenu offers entries only for valid positions.
        AudioItem track = playlist != null && index != -1 ? playlist.getItem(index) : null;
        // When current is true, audioService and playlist are proven non-null for the pause, stop
        // and rewind cases.
        boolean current = isPlayingPlaylist() && playlist.isCurrentIndex(index);
        switch (item.getGroupId())
        {
            case 1:
                // A disabled switch still consumes the selection and returns true.
                if (ringtoneEnabled)
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                return true;

            case 2:
                if (notificationEnabled)
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                return true;

            case 3:
                if (alarmEnabled)
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                return true;

            case 4:
                if (shareEnabled)
                {
                    if (track != null)
                        startActivity(shareIntent(buildNowPlayingText(track)));
                    else
                        Toast.makeText(this, playlist == null ? R.string.error_no_playlist : R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
                return true;

            case 6:
                if (track != null)
                {
                    // Dialog 3 shows progress; its onPrepareDialog starts the lookup.
                    pendingInfoItem = track;
                    showDialog(3);
                }
                return true;

            case 11:
            case 12:
                // Only cacheable tracks that are not live streams are downloaded, straight
                // through the bound cache service or else through an intent.
                if (track != null && track.isCacheable() && !track.getTrackType().isLiveStream())
                {
                    // Group 11 sets the autoplay flag and group 12 clears it; both take the same
                    // download path.
                    boolean autoplay = item.getGroupId() == 11;
                    if (cacheService != null)
                        cacheService.downloadAudio(track.getUri(), false, autoplay);
                    else
                    {
                        Intent intent = new Intent("net.mivorio.dev446828.app530265.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", track.getUri());
                        intent.putExtra("net.mivorio.dev446828.app530265.extra.AUTOPLAY", autoplay);
                        startService(intent);
                    }
                }
                return true;

            case 13:
                // Cancelling needs the bound service; while it is unbound, nothing is sent.
                if (track != null && cacheService != null)
                    cacheService.cancelDownload(track.getUri());
                return true;

            case 14:
            case 15:
                playTrack(index);
                return true;

            case 16:
            case 17:
                // Pause and stop act only on the row the player is on.
                if (current)
                {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    startService(new Intent(item.getGroupId() == 16 ? audioService.getPauseAction() : audioService.getStopAction(), null, this, audioService.getClass()));
                }
                return true;

            case 18:
                if (audioService != null && track != null)
                {
                    // Rewinds the player only on its current row; the saved position is reset
                    // either way when the cache service is bound.
                    if (current)
                    {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                    }
                    if (cacheService != null)
                        cacheService.setProgress(playlist.getItemUri(index), 0);
                    // The list is redrawn only when something changed: the player rewound or the
                    // stored position was reset.
                    if (current || cacheService != null)
                        ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
                }
                return true;

            case 19:
                if (track != null)
                {
                    if (cacheService != null)
                        cacheService.deleteFromCache(track.getUri());
                    else
                    {
                        Intent intent = new Intent("net.mivorio.dev446828.app530265.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", track.getUri());
                        startService(intent);
                    }
                }
                return true;

            default:
                // Groups not handled here go to the superclass.
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls stub is inflated once; NO_ID lets the inflated root keep the id from its
        // own layout.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            TextView titleView = (TextView)view.findViewById(R.id.track_title);
            if (titleView != null)
                titleView.setTextColor(ColorUtil.parseColor("#bebebe"));
        }

        // All six controls are routed to onClick; any control missing from the layout is skipped.
        for (int id : new int[] {R.id.play, R.id.pause, R.id.prev, R.id.next, R.id.indicator_shuffle_box, R.id.indicator_repeat_box})
        {
            View control = findViewById(id);
            if (control != null)
                control.setOnClickListener(this);
        }

        if (themeId == -1)
            themeId = ActionBarHelper.getThemeId(this);

        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null)
        {
            ActionBarHelper.configureHomeButton(actionbar, false, homeUpChecker.shouldUseHomeAsUp(this, "button_grid"));
            ActionBarHelper.applyStyle(this, actionbar, themeId);
        }

        ListView list = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(list);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
            BitmapLoader.loadResourceInto(backgroundImage, getResources(), R.drawable.audio95533_background_image);

        // A lookup in progress or an open info dialog loads the playlist with a max age of 0.
        boolean hasTrackInfo = false;
        // On a fresh start the info fields stay null and infoScrollY stays 0.
        if (savedInstanceState != null)
        {
            infoDialogShown = savedInstanceState.getBoolean("InfoDialogShown");
            errorUrl = savedInstanceState.getString("ErrorUrl");
            pendingInfoItem = (AudioItem)savedInstanceState.getParcelable("PendingInfoItem");
            hasTrackInfo = pendingInfoItem != null || infoDialogShown;
            trackTitle = savedInstanceState.getString("TrackTitle");
            trackArtist = savedInstanceState.getString("TrackArtist");
            trackAlbum = savedInstanceState.getString("TrackAlbum");
            trackYear = savedInstanceState.getString("TrackYear");
            trackComment = savedInstanceState.getString("TrackComment");
            trackDescription = savedInstanceState.getString("TrackDescription");
            infoScrollY = savedInstanceState.getInt("InfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title shows before any service is bound.
            if (statusText != null)
                setTrackTitle(statusText);
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // A pending playback is never carried over a recreation.
        pendingPlayback = false;

        // While the manager loads or expands, the result arrives by broadcast.
        if (!Audio95533_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio95533_track_types, R.array.Audio95533_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // Example: a first start passes 86400000, a day in milliseconds; a recreation with
                // the info dialog open or a lookup pending passes 0.
                startLoadPlaylist(!infoDialogShown && !hasTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
            }
            else
            {
                // A playlist that needs no expansion is built at once from the arrays.
                playlist = new PlaylistExpander(this)
                    .setName("Audio95533/playlist_530265_446828_95533")
                    .setTracks(this, R.array.Audio95533_track_files, R.array.Audio95533_track_titles, R.array.Audio95533_track_descriptions, R.array.Audio95533_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getPlayOrder())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                // The adapter is set at once here; in the other paths it comes with the manager's
                // broadcast.
                refreshListAdapter(list);
            }
        }
        else
        {
            // After a recreation the saved flags stand; only a fresh start while the manager is
            // busy computes them here.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio95533_track_types, R.array.Audio95533_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Only an expansion shows the spinner; a plain load does not.
            if (Audio95533_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        updateUiState();

        // The volume keys adjust the music stream on this page.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

        AdHelper.init(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast holds because only the list view is registered for context menus.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Invalid positions get no entries, which lets onContextItemSelected read the item without
        // a range check.
        if (playlist != null && playlist.isValidIndex(info.position))
        {
            AudioItem track = playlist.getItem(info.position);
            if (track != null)
            {
                menu.setHeaderTitle(track.getTitle());
                // Track info is offered only for a real item; a null item gets the generic header
                // title instead.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            // The ringtone entry is offered only on devices with telephony.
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

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Dialog ids: 0 is about, 2 shows track info, 3 shows progress while the info loads.
        switch (id)
        {
            case 0:
                return AboutDialog.create(this);

            case 2:
                // Kept in a field so onPrepareDialog and onSaveInstanceState reach its views.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DismissClickListener3(this))
                    .setOnCancelListener(new DismissCancelListener2(this))
                    .create();

            case 3:
                ProgressDialog dlg = new ProgressDialog(this);
                dlg.setMessage(getString(R.string.getting_track_info));
                dlg.setIndeterminate(true);
                dlg.setOnCancelListener(new CancelTaskListener3(this));
                return dlg;

            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled)
        {
            MenuItem item = menu.findItem(R.id.share);
            // A missing item or provider leaves the share item without an intent.
            ShareActionProvider provider = item != null ? (ShareActionProvider)item.getActionProvider() : null;
            if (provider != null)
            {
                provider.setShareHistoryFileName("share_history.xml");
                // Built once here: the text is what was playing when the menu was created.
                provider.setShareIntent(buildShareIntent());
            }
        }
        else
            menu.removeItem(R.id.share);
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only for playlists that can be expanded.
        if (needRefreshAction)
        {
            // Taken before the replay, so that showRefreshProgress finds the item.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady)
                showRefreshProgress();
        }
        else
        {
            // Cleared so that the progress methods do not touch a removed item.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (infoTask != null)
        {
            // The lookup's result is not delivered to a destroyed page.
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;
        // Dropped so the page keeps no service after destruction; the unbinding already happened
        // in onStop.
        audioService = null;
        if (backgroundImage != null)
        {
            // Clearing the drawable releases the view's hold on the loaded background image.
            backgroundImage.setImageDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        if (position >= 0)
            playTrack(position);
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.stop)
        {
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        else if (id == R.id.refresh)
        {
            // The scroll position is saved first, so refreshListAdapter can restore it when the
            // expanded list arrives.
            saveListPosition();
            expandPlaylist();
        }
        else if (id == R.id.share)
            startActivity(buildShareIntent());
        else if (id == R.id.shuffle_mode_on)
            setPlayOrder(PlayOrder.SHUFFLE, null);
        else if (id == R.id.shuffle_mode_off)
            setPlayOrder(PlayOrder.SEQUENTIAL, null);
        else if (id == R.id.repeat_mode_off || id == R.id.repeat_mode_single || id == R.id.repeat_mode_all)
        {
            // Without a playlist the repeat choice is refused, and returning false leaves the item
            // unconsumed.
            if (playlist == null)
                return false;
            setRepeatMode(id == R.id.repeat_mode_off ? RepeatMode.OFF : id == R.id.repeat_mode_single ? RepeatMode.ONE_TRACK : RepeatMode.ALL_TRACKS, null);
        }
        else if (id == R.id.goto_current_track)
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        else
            return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    protected void onPause()
    {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Saved on every pause, so refreshListAdapter can restore the scroll position when the
        // list is set again.
        saveListPosition();
    }

    /**
     * Each section's heading, divider and text show together when the value is non-empty, and
     * are all hidden otherwise.
     */
    private boolean showSection(int headingId, int lineId, int textId, String value)
    {
        boolean shown = value != null && value.length() > 0;
        int visibility = shown ? View.VISIBLE : View.GONE;
        for (int id : new int[] {headingId, lineId, textId})
        {
            // trackInfoView must exist here; the only caller, onPrepareDialog, checks it before
            // calling.
            View view = trackInfoView.findViewById(id);
            if (view != null)
                view.setVisibility(visibility);
        }
        TextView text = (TextView)trackInfoView.findViewById(textId);
        if (shown && text != null)
            text.setText(value);
        return shown;
    }

    /**
     * Runs each time a dialog is shown, also after recreation. Dialog 3 starts the lookup for
     * pendingInfoItem: a live stream asks its station (unless its status page failed last time),
     * an asset is read from the playlist folder, any other track from its URL.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        // The fields are filled only when infoDialogShown says a result is in place and the view
        // has been inflated.
        if (id == 2 && infoDialogShown && trackInfoView != null)
        {
            TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
            if (titleText != null)
                titleText.setText(trackTitle != null && trackTitle.length() > 0 ? trackTitle : getString(R.string.track_has_no_title));
            showSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackArtist);
            showSection(R.id.album_heading, R.id.album_line, R.id.album_text, trackAlbum);
            showSection(R.id.year_heading, R.id.year_line, R.id.year_text, trackYear);
            showSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackComment);
            if (showSection(R.id.description_heading, R.id.description_line, R.id.description_text, trackDescription))
            {
                ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                if (scroller != null)
                    scroller.post(new ScrollRunnable2(this, scroller));
            }
        }
        else if (id == 3)
        {
            AudioItem item = pendingInfoItem;
            // With no item, for example after the lookup finished, only the error runnable is
            // posted.
            if (item == null)
                handler.post(new TrackInfoErrorRunnable5(this));
            else if (item.getTrackType().isLiveStream())
            {
                if (isNewStreamUrl(item.getUri()))
                {
                    // Kept in infoTask so that onDestroy can cancel it.
                    MetadataLoadTask task = new MetadataLoadTask(new ErrorCallback2(this, item));
                    infoTask = task;
                    task.execute(item.getUri());
                }
                else
                    onTrackInfoLoaded(item, LoadResult.empty());
            }
            else
            {
                InfoLoadedCallback2 listener = new InfoLoadedCallback2(this, item);
                if (item.isAsset())
                {
                    MetadataTask task = new MetadataTask(listener);
                    infoTask = task;
                    try
                    {
                        String folder = playlist != null ? playlist.getFolder() : "Audio95533";
                        // Example: folder "Audio95533" and URI "a.mp3" open "Audio95533/a.mp3"; a
                        // null or empty folder opens the URI alone.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + item.getUri() : item.getUri();
                        AssetFileDescriptor afd = getAssets().openFd(path);
                        task.execute(afd);
                    }
                    catch (IOException e)
                    {
                        // Without the file the dialog shows the item's own fields.
                        handler.post(new ShowInfoRunnable3(this, item));
                    }
                }
                else
                {
                    StreamInfoLoadTask task = new StreamInfoLoadTask(listener);
                    infoTask = task;
                    task.execute(item.getUri());
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        SubMenu subMenu = item != null ? item.getSubMenu() : null;
        if (subMenu != null)
        {
            // Checks the entry that matches the stored order, so the submenu reflects changes made
            // with the indicator taps too.
            item = subMenu.findItem(getPlayOrder() == PlayOrder.SHUFFLE ? R.id.shuffle_mode_on : R.id.shuffle_mode_off);
            if (item != null)
                item.setChecked(true);
        }
        item = menu.findItem(R.id.repeat_mode);
        subMenu = item != null ? item.getSubMenu() : null;
        if (subMenu != null)
        {
            RepeatMode mode = getRepeatMode();
            item = subMenu.findItem(mode == RepeatMode.ONE_TRACK ? R.id.repeat_mode_single : mode == RepeatMode.ALL_TRACKS ? R.id.repeat_mode_all : R.id.repeat_mode_off);
            if (item != null)
                item.setChecked(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only lists that can be expanded are refreshed here: an EXPANDED status expands them again,
     * a SAVED one reloads them with a 24-hour max age.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Audio95533_PlaylistManager.readStatus(this);
            // Any other status leaves the list as it is.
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
        // Applied in onResume, after onCreate has set the adapter.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            // Cleared so that a later resume does not jump back to the old position.
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("listState", getListView().onSaveInstanceState());
        // Stored only when set; onCreate then reads null for the missing key.
        if (pendingInfoItem != null)
            outState.putParcelable("PendingInfoItem", pendingInfoItem);
        outState.putString("ErrorUrl", errorUrl);
        outState.putBoolean("InfoDialogShown", infoDialogShown);
        // The dialog's scroll offset is captured only while it shows.
        if (infoDialogShown && trackInfoView != null)
        {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null)
                infoScrollY = scroller.getScrollY();
        }
        outState.putInt("InfoScrollY", infoScrollY);
        outState.putString("TrackTitle", trackTitle);
        outState.putString("TrackArtist", trackArtist);
        outState.putString("TrackAlbum", trackAlbum);
        outState.putString("TrackYear", trackYear);
        outState.putString("TrackComment", trackComment);
        outState.putString("TrackDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        // Each service is bound once per start; onStop clears the flags after unbinding.
        if (!audioServiceBound && !bindRequested)
        {
            bindRequested = true;
            Intent intent = new Intent("net.mivorio.dev446828.app530265.audio.action.START", null, this, AudioService.class);
            intent.putExtra("net.mivorio.dev446828.app530265.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound && !cacheBindRequested)
        {
            cacheBindRequested = true;
            Intent intent = new Intent("net.mivorio.dev446828.app530265.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Broadcasts sent while the page is stopped are not received; for expandable lists
        // onRestart asks the manager again.
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("net.mivorio.dev446828.app530265.broadcast.STATE_CHANGED");
            filter.addAction("net.mivorio.dev446828.app530265.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("net.mivorio.dev446828.app530265.broadcast.POSITION_CHANGED");
            filter.addAction("net.mivorio.dev446828.app530265.broadcast.TRACK_CHANGED");
            filter.addAction("net.mivorio.dev446828.app530265.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio95533$AudioServiceReceiver(this);
            registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("net.mivorio.dev446828.app530265.SetRingtoneService.RINGTONE_SET");
            filter.addAction("net.mivorio.dev446828.app530265.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio95533$SetRingtoneReceiver(this);
            registerReceiver(setRingtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("net.mivorio.dev446828.app530265.Audio95533.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("net.mivorio.dev446828.app530265.Audio95533.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("net.mivorio.dev446828.app530265.Audio95533.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("net.mivorio.dev446828.app530265.Audio95533.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("net.mivorio.dev446828.app530265.Audio95533.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio95533$PlaylistManagerReceiver(this);
            registerReceiver(playlistManagerReceiver, filter);
        }

        if (audioCacheServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("net.mivorio.dev446828.app530265.AudioCache.broadcast.LOADED");
            filter.addAction("net.mivorio.dev446828.app530265.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("net.mivorio.dev446828.app530265.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver gets the page through a field rather than through its constructor.
            audioCacheServiceReceiver = new Audio95533$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, filter);
        }
        // Also runs before the service connects; with audioService null the seek bar is simply
        // disabled.
        refreshPlayerState();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // A playlist that can be expanded is saved on stop unless a save is already running.
        if (playlistExpandable && !Audio95533_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Only a bound service is unbound. A bind that is still pending keeps bindRequested set,
        // so onStart does not bind a second time.
        if (audioServiceBound)
        {
            unbindService(audioConnection);
            audioServiceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound)
        {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheBindRequested = false;
        }
        // All four receivers were registered in onStart, so each is non-null here.
        unregisterReceiver(audioServiceReceiver);
        audioServiceReceiver = null;
        unregisterReceiver(setRingtoneReceiver);
        setRingtoneReceiver = null;
        unregisterReceiver(playlistManagerReceiver);
        playlistManagerReceiver = null;
        unregisterReceiver(audioCacheServiceReceiver);
        audioCacheServiceReceiver = null;

        // Views are looked up again after a restart.
        trackTitleView = null;
        seekBar = null;
        // The blink stops with the page; onPlaybackPaused starts it again.
        blinkTicker.stop();
        // Also drops a recorded request, so the next menu starts without progress.
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }
}
