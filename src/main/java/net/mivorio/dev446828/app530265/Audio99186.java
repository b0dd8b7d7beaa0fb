/*
 * Shows a fixed set of tracks as a list with playback controls, and drives playback through a
 * bound AudioService and caching through a bound AudioCacheService. The playlist is either built
 * straight from resource arrays or, when those need expanding, obtained from
 * Audio99186_PlaylistManager, whose results come back as broadcasts. onStart binds both services
 * and registers the receivers that handle service events, and onStop undoes all of it. Commands
 * reach the services as startService intents built from the service's action names. Shuffle and
 * repeat modes live in shared preferences and are pushed to both the activity's and the service's
 * playlists. List position and track-info dialog state survive restarts through preferences and
 * the instance-state bundle.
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

public class Audio99186 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Instance-state keys: each is written in onSaveInstanceState and read back in onCreate,
     * except the list state, which uses its own "listState" key.
     */
    private static final String LAST_BAD7_HTML_KEY = "LastBad7Html";
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String STATUS_TEXT_KEY = "StatusText";
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String START_PROGRESS_WHEN_READY_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";

    /**
     * Named preferences file for the shuffle and repeat modes, shared by getShuffleMode,
     * getRepeatMode and their setters; list position and player state instead go to the activity's
     * own getPreferences file.
     */
    private static final String PREFS_NAME = "net.mivorio.dev446828.app530265.AudioActivity";
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    /**
     * Written together by savePositionState; restoreListState reads the list index and top to
     * scroll the list back to where it was.
     */
    private static final String LAST_LIST_INDEX_KEY = "listIndex";
    private static final String LAST_LIST_TOP_KEY = "listTop";
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String CURRENT_TRACK_KEY = "currentTrack";

    /**
     * The playlist index the service should play, sent with every play request.
     */
    private static final String EXTRA_TRACK_INDEX = "net.mivorio.dev446828.app530265.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "net.mivorio.dev446828.app530265.extra.PLAYER_TYPE";
    private static final String EXTRA_VALUE_AUDIO_START_ACTION = "net.mivorio.dev446828.app530265.audio.action.START";

    /**
     * The audio service's broadcast actions; onStart registers all five for
     * Audio99186$AudioServiceReceiver.
     */
    private static final String EVENT_STATE_CHANGED = "net.mivorio.dev446828.app530265.broadcast.STATE_CHANGED";
    private static final String EVENT_NOW_PLAYING_TEXT_CHANGED = "net.mivorio.dev446828.app530265.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String EVENT_POSITION_CHANGED = "net.mivorio.dev446828.app530265.broadcast.POSITION_CHANGED";
    private static final String EVENT_TRACK_CHANGED = "net.mivorio.dev446828.app530265.broadcast.TRACK_CHANGED";
    private static final String EVENT_ERROR = "net.mivorio.dev446828.app530265.broadcast.ERROR";

    /**
     * 86,400,000 ms is 24 hours, the age limit passed when loading the stored playlist; onCreate
     * passes 0 instead while a track-info dialog is shown or being fetched.
     */
    private static final long MAX_PLAYLIST_AGE_MILLISECS = 86400000L;

    // Context menu group ids
    private static final int IDM_SET_AS_RINGTONE = 1;
    /**
     * Like the ringtone id above, each group id picks the action in onContextItemSelected, while
     * the item id holds the list row the menu was opened on.
     */
    private static final int IDM_SET_AS_NOTIFICATION_SOUND = 2;
    private static final int IDM_SET_AS_ALARM_SOUND = 3;
    private static final int IDM_SHARE = 4;
    private static final int IDM_TRACK_INFO = 6;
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
     * Dialog ids for showDialog and onCreateDialog: the progress dialog starts the metadata fetch
     * in onPrepareDialog, and TRACK_INFO_DIALOG shows its result.
     */
    private static final int ABOUT_DIALOG = 0;
    static final int TRACK_INFO_DIALOG = 2;
    static final int TRACK_INFO_PROGRESS_DIALOG = 3;

    /**
     * Cached view lookups, each found with findViewById when null; playTrackAt and onStop clear
     * trackTitleView, and updateSeekBar treats a null one as the cue to reload the title from the
     * service.
     */
    private TextView trackTitleView;
    TextView timeCurrentView;
    private TextView timeTotalView;

    private ImageButton playButton;
    private ImageButton pauseButton;

    private ImageView backgroundImage;

    /**
     * -1 until onCreate asks ActionBarHelper for the theme; the share fallback text also uses it.
     */
    int themeId = -1;

    SeekBar seekBar;

    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private StreamingMode streamType = StreamingMode.STREAM;

    /**
     * Null before the service is bound and after onDestroy clears it, so almost every use checks
     * it first.
     */
    AudioService audioService;

    /**
     * onStart binds the cache service only while this is false; onStop resets it after unbinding.
     */
    boolean cacheServiceBound;

    private Toast toast = null;

    /**
     * serviceBinding marks a bind request in flight so onStart and playTrackAt do not bind twice;
     * onStop clears both flags after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Feature switches that all start true; each one gates both its context-menu entry and that
     * entry's handler.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;

    private boolean shareEnabled = true;
    /**
     * Controls whether the options menu keeps its share action.
     */
    private boolean shareMenuEnabled = true;

    /**
     * The list shown on screen; it can be a different object from the service's playlist, and
     * Playlist.matches decides whether the two are the same list.
     */
    Playlist playlist;

    boolean blinkOn = false;

    /**
     * Created on the main thread with the activity; track-info results and errors are posted
     * through it.
     */
    private final Handler handler = new Handler();

    /**
     * The display rotation recorded in onCreate.
     */
    private int displayRotation = -1;

    /**
     * Inflated in onCreateDialog for TRACK_INFO_DIALOG and filled in onPrepareDialog;
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;

    AudioCacheService audioCacheService;
    /**
     * Reset in onCreate; when true, restoreListState may start track 0 and clears it once both the
     * playlist and the service are present.
     */
    boolean pendingAutoPlay;

    /**
     * Created once with the activity and reused for every bind and unbind pair.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection8(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection8(this);


    /**
     * Each receiver is created and registered in onStart only when null, and unregistered and
     * nulled in onStop, so none is registered twice.
     */
    private Audio99186$AudioServiceReceiver audioServiceReceiver;
    private Audio99186$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio99186$SetRingtoneReceiver setRingtoneReceiver;
    private Audio99186$AudioCacheServiceReceiver audioCacheServiceReceiver;

    /**
     * A fresh sync task is started in each onStart and cancelled in onStop.
     */
    private CacheSyncTask2 pendingTask;

    AudioCacheStore cacheStore;

    /**
     * The last text passed to setTrackTitle; it is saved in instance state and compared with the
     * no-track string to decide whether a stop clears the title.
     */
    String statusText;

    /**
     * Non-null only when onCreateOptionsMenu kept the refresh item; showProgress puts its spinner
     * on this item.
     */
    private MenuItem refreshItem;

    /**
     * Set when a spinner is requested before the options menu exists, so onCreateOptionsMenu can
     * start it later.
     */
    private boolean startProgressWhenReady;

    /**
     * Whether the track arrays must be expanded through the playlist manager; it selects loading
     * through the manager in onCreate and gates the save in onStop and the reload in onRestart.
     */
    private boolean playlistIsExpandable;

    /**
     * Whether the options menu keeps the refresh item.
     */
    private boolean needRefreshAction;

    /**
     * Set in onRetainNonConfigurationInstance and reset in each onPause.
     */
    private boolean configRetained;

    /**
     * Added to each list row position to get a playlist index; no code here assigns it, so the
     * offset is 0.
     */
    private int listOffset;
    /**
     * List view state saved in onSaveInstanceState, read in onRestoreInstanceState, and applied
     * then cleared in onResume.
     */
    private Parcelable listState;

    /**
     * onPrepareDialog fills the info dialog only while this is true; it is kept in instance state.
     */
    boolean showingTrackInfo;

    /**
     * Texts shown by the info dialog; a null or empty field hides its heading, separator line and
     * text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    int trackInfoScrollY;

    /**
     * The item whose info is being fetched; it is saved in instance state, so a recreated activity
     * asks for a fresh playlist load instead of one within the age limit.
     */
    AudioItem trackInfoItem;

    /**
     * The running metadata fetch; onDestroy cancels it.
     */
    TrackInfoLoadTask trackInfoTask;

    /**
     * Volatile so a write made on another thread is visible to the UI thread;
     * isDifferentFromLastHtml compares live-stream URIs with it, and it is kept in instance state.
     */
    volatile String lastBad7Html;

    private static boolean defaultFlag = true;

    /**
     * Decides whether the action-bar home button acts as up.
     */
    private static HomeUpChecker homeUpChecker = new HomeUpChecker();

    /**
     * Builds the share text for an item: the title, then "(artist, album, year)" for whichever of
     * the three are present, then the URI for an item that shares its URL, all wrapped in the
     * listening_to string. An untitled item uses its URI instead, and a null item an empty string.
     * Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)" inside the
     * template.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlayingText = "";
        if (item != null) {
            nowPlayingText = item.getTitle();
            if (nowPlayingText == null || nowPlayingText.length() <= 0) {
                nowPlayingText = item.getUri();
                if (nowPlayingText == null || nowPlayingText.length() <= 0)
                    nowPlayingText = "";
                else
                    nowPlayingText = item.getUri();
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String extra = "";
                    if (hasArtist) {
                        extra = artist;
                        if (hasAlbum)
                            extra += ", " + album;
                        if (hasYear)
                            extra += ", " + year;
                    } else if (hasAlbum) {
                        extra = album;
                        if (hasYear)
                            extra += ", " + year;
                    } else if (hasYear) {
                        extra = year;
                    }
                    nowPlayingText += " (" + extra + ")";
                }
                // Only titled items get the URI appended, because an untitled item already shows
                // its URI as its text.
                if (item.isUrlShared()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Asks SetRingtoneService to install the track at position as the sound of the given
     * RingtoneManager type. The checks run in order (external storage mounted, a playlist present,
     * a valid index, not a live stream, and for ringtones a phone radio), and each failure shows a
     * toast naming its reason. The result comes back to Audio99186$SetRingtoneReceiver.
     */
    private void setAudioAsSound(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    // Live streams are refused for every sound type.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else if (!isTelephonyAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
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
     * Asks the playlist manager to load the stored JSON playlist, with maxAge in milliseconds. The
     * answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver call
     * expandPlaylist.
     */
    private void loadPlaylist(long maxAge) {
        Intent i = new Intent("net.mivorio.dev446828.app530265.Audio99186.PlaylistManager.action.LOAD", null, this, Audio99186_PlaylistManager.class);
        i.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", "Audio99186_playlist.json");
        i.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(i);
    }

    /**
     * Binds the current playlist to the list, creating the adapter on first use and otherwise
     * swapping the playlist into it, then scrolls to the saved row and offset. With an autoplay
     * pending and the service bound, it plays track 0 when the service is idle, or when the
     * service holds another playlist and is set to autoplay new ones. A null list view does
     * nothing at all.
     */
    void restoreListState(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio99186);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 and 0 put the list at its top when no position was saved.
                int index = prefs.getInt(LAST_LIST_INDEX_KEY, 0);
                int offset = prefs.getInt(LAST_LIST_TOP_KEY, 0);
                getListView().setSelectionFromTop(index, offset);
            }
            if (pendingAutoPlay && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.shouldAutoPlayNewPlaylist() && !samePlaylist)) {
                    playTrackAt(0);
                }
                pendingAutoPlay = false;
            }
        }
    }

    // Fills the track info fields from the live stream's status, if one was loaded.
    void setStreamTrackInfo(AudioItem item, LoadResult result) {
        // With a song title, the title becomes the station title, a blank line, then the song. The
        // status block lists online state, current and unique listeners, peak, maximum and
        // bitrate, each on its own line.
        if (result != null && result != LoadResult.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (result.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + result.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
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
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Stream entries carry no artist, album or year, so these are blanked and onPrepareDialog
        // hides their rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Ends the pending fetch by clearing the task and the item, so a restart after this point does
     * not fetch again, then posts the result to the main thread for display.
     */
    void showTrackInfo(AudioItem item, LoadResult result) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null)
            handler.post(new ShowTrackInfoRunnable2(this, item, result));
    }

    /**
     * Shows the shuffle-on image only for SHUFFLE; every other order shows shuffle-off.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies a play order to both playlists, the indicator and the preferences, and shows msg
     * when it is non-empty. For shuffle, the activity's playlist is reshuffled. The service's
     * playlist copies that order when copyOrderFrom reports a match and shuffles by itself
     * otherwise, so the same list plays in the order the screen shows. The enum name stored under
     * PLAYLIST_MODE is what getShuffleMode reads back.
     */
    private void setPlaylistMode(PlayOrder mode, String msg) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE)
                playlist.shuffle();
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                boolean match = false;
                if (playlist != null) {
                    match = servicePlaylist.copyOrderFrom(playlist);
                }
                if (!match)
                    servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, mode.name());
                // commit writes synchronously, so the new mode is on disk before the toast.
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0)
            showToast(msg);
    }

    /**
     * Picks the indicator image for the repeat mode; any value outside the three known modes shows
     * repeat-off.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Same pattern as setPlaylistMode for the repeat mode: the service, the activity's playlist,
     * the indicator and the REPEAT_MODE preference all receive it, and a null or empty msg shows
     * no toast.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0)
            showToast(msg);
    }

    /**
     * Shows exactly one of play and pause: pause only when playing is true and the service holds
     * this playlist, so playback of another list leaves play visible. Buttons are found on first
     * use and a missing one is skipped.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlaylistPlaying();
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (showPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (showPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * A null uri counts as "not different", so the caller shows an empty result instead of
     * fetching.
     */
    boolean isDifferentFromLastHtml(String uri) {
        // With lastBad7Html null, every non-null uri counts as different.
        return uri != null && !uri.equals(lastBad7Html);
    }

    /**
     * True only with the cache service bound, a non-empty uri and an existing file at the path the
     * service gives for that uri; while the cache service is unbound it reports false.
     */
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Plays the entry at index: marks it current, hands the playlist to the service, turns off
     * auto-resume and sends the play action with the index. The item is read through the list
     * adapter, so a null adapter throws NullPointerException. Nothing is sent while audioService
     * is null. If serviceBound is still false the same intent also binds the service; otherwise
     * the seek bar is refreshed at once.
     */
    void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);
                Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                i.putExtra(EXTRA_TRACK_INDEX, index);
                {
                    startService(i);
                }
                // Clearing the cached title view makes the next updateSeekBar reload the title
                // from the service.
                trackTitleView = null;
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(i, audioConnection, BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Reuses one Toast, so quick successive messages replace its text instead of queueing; empty
     * messages are dropped.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    // Keeps the service's playlist in step with a freshly loaded copy of this playlist.
    void syncServicePlaylist(Playlist newPlaylist) {
        // With no service playlist, newPlaylist is simply installed. If the service's playlist is
        // a different object from this.playlist, the new list is adopted only when it matches. The
        // current index is then carried over: the service list's own index when its entry is the
        // item playing, otherwise the playing item's position in newPlaylist, found by item and
        // then by URI. The service's state is copied into newPlaylist before it is installed.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.sync();
                if (!current.isSameInstance(playlist)) {
                    if (!current.matches(newPlaylist)) {
                        // A non-matching list is another playlist the service is playing, so it is
                        // left in place and nothing is installed.
                        return;
                    }
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.matches(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, for example when the playing item is in neither list, leaves
                    // newPlaylist's current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    private void setTimeTotal(String time) {
        if (timeTotalView == null)
            timeTotalView = (TextView) findViewById(R.id.time_total);
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels; any other value throws
     * IllegalArgumentException, so callers pass only those types.
     */
    private String getTypeLabel(int type) {
        String label;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    final void setTimeCurrent(String time) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Builds a playlist with the stored play order and repeat mode but no tracks, makes it the
     * manager's current playlist, and asks the manager to fill it from the four track arrays and
     * save it to the same JSON file loadPlaylist reads. The spinner shows until PLAYLIST_EXPANDED
     * or an expansion error arrives. If the builder returns null, a toast appears and the list is
     * rebound to the existing playlist.
     */
    final void expandPlaylist() {
        Intent i = new Intent("net.mivorio.dev446828.app530265.Audio99186.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio99186_PlaylistManager.class);
        Playlist expanded = new PlaylistExpander(this).setName("Audio99186/playlist_530265_446828_99186")
                .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
        if (expanded != null) {
            Audio99186_PlaylistManager.setCurrentPlaylist(expanded);
            i.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILES_RES_ID", R.array.Audio99186_track_files);
            i.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio99186_track_titles);
            i.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio99186_track_descriptions);
            i.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio99186_track_types);
            i.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", "Audio99186_playlist.json");
            i.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            restoreListState(getListView());
        }
    }

    /**
     * statusText is updated even when the title view is missing, so saved state and the no-track
     * checks still see the text.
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
     * Returns the stored repeat mode, OFF when none is stored; valueOf throws
     * IllegalArgumentException if the stored string is not a RepeatMode name.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getRepeatMode();
                } else {
                    mode = RepeatMode.OFF;
                }
            }
        }
        return mode;
    }

    /**
     * Returns the stored play order, SEQUENTIAL when none is stored; a string that is not a
     * PlayOrder name makes valueOf throw IllegalArgumentException.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder mode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            mode = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE_KEY, PlayOrder.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            } else {
                if (audioService != null) {
                    mode = audioService.getPlayOrder();
                } else {
                    mode = PlayOrder.SEQUENTIAL;
                }
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset from the list top, plus the playlist's
     * player state and current index. Example: row 5 shown 20 pixels above the top saves index 5
     * and top -20, which setSelectionFromTop in restoreListState puts back. An empty list saves
     * top 0.
     */
    private void savePositionState() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LAST_LIST_INDEX_KEY, index);
                editor.putInt(LAST_LIST_TOP_KEY, top);
                if (playlist != null) {
                    editor.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());
                    editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only with the service bound and holding a playlist that matches this one; this gates
     * the receivers' updates, the prev and next buttons and the seek bar.
     */
    final boolean isPlaylistPlaying() {
        return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
    }

    /**
     * The time text is made visible after the ticker stops, so blinking ends with the time shown;
     * nothing happens before timeCurrentView has been looked up.
     */
    void stopBlinking() {
        if (ticker != null && timeCurrentView != null) {
            ticker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isTelephonyAvailable() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager the device counts as having telephony; only PHONE_TYPE_NONE,
        // such as on a tablet with no phone radio, counts as none.
        return tm == null || !(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Chooses the share text in order: the prepared service's now-playing text (skipping the
     * no-track placeholder), with the URI for a shareable item; then the current item of the
     * activity's playlist; and, if both are empty, the app title from ActionBarHelper.
     */
    private Intent buildShareIntent() {
        String nowPlayingText = "";
        if (audioService != null && audioService.isPrepared()) {
            String text = audioService.getNowPlayingText();
            if (text != null && text.length() > 0 && !text.equals(getString(R.string.no_track)))
                nowPlayingText = getString(R.string.listening_to, text);
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isUrlShared()) {
                    if (nowPlayingText.length() > 0)
                        nowPlayingText += " ";
                    nowPlayingText += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (nowPlayingText.length() == 0)
            nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        Intent result = new Intent(Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        return result;
    }

    /**
     * Puts an indeterminate spinner on the refresh item; before the options menu exists it only
     * records the request, and onCreateOptionsMenu acts on it later.
     */
    private void showProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Rewinds the bar to 0 and the current-time text to 0:00, looking the bar up first if needed.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }

    /**
     * Also clears any recorded request, so a menu created later does not start a spinner.
     */
    final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Looks the seek bar up again on every call and enables it only while the service holds this
     * playlist. Once the service is prepared, the bar's maximum is the duration, progress and
     * current time come from the position, and the total comes from the duration; a value of -1
     * shows 0:00. The listener is attached and the play/pause buttons are set on each call.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position;
                    position = audioService.getPosition();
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
                    // A single update is posted 1000 ms ahead, and only while playing.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener4(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Drives the blinking time display; startBlinking and stopBlinking start and stop it.
     */
    ProgressTicker ticker = new ProgressTicker(new TickerListener(this));

    Runnable progressUpdater = new SeekBarUpdater(this);

    /**
     * The intent carries only the file name, so this playlist is made the manager's current
     * playlist before the SAVE request is sent.
     */
    final void savePlaylist() {
        Intent i = new Intent("net.mivorio.dev446828.app530265.Audio99186.PlaylistManager.action.SAVE", null, this, Audio99186_PlaylistManager.class);
        i.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", "Audio99186_playlist.json");
        Audio99186_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    void startBlinking() {
        if (ticker != null) {
            ticker.start();
        }
    }

    /**
     * Both indicators take their values from preferences.
     */
    void updateIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play hands the playlist to the service and plays its current
     * index, or 0 without a playlist; pause and stop only send the action. Prev and next go
     * through the service only while it holds this playlist; otherwise they move the activity's
     * current entry and redraw the list. Shuffle toggles between sequential and shuffle, and
     * repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back, each with a toast.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    i.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra(EXTRA_PLAYER_TYPE, 0);
                    {
                        startService(i);
                    }
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    {
                        startService(i);
                    }
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    {
                        startService(i);
                    }
                }
            } else if (id == R.id.prev) {
                if (isPlaylistPlaying()) {
                    Intent i = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    {
                        startService(i);
                    }
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    {
                        startService(i);
                    }
                } else if (playlist != null) {
                    playlist.next(NextReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getShuffleMode() == PlayOrder.SEQUENTIAL)
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                switch (mode) {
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
    }

    /**
     * Item ids hold the list row from onCreateContextMenu and listOffset turns them into playlist
     * indexes, while group ids select the action; an item id of -1 or an unknown group goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean itemSelected = true;
        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
                case IDM_SET_AS_RINGTONE:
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
                        Intent sendIntent = null;
                        // Shares the chosen row's own text rather than the playing track's,
                        // falling back to the app title when it is empty.
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String nowPlayingText = buildNowPlayingText(audioItem);
                                if (nowPlayingText.length() == 0)
                                    nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                case IDM_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // The progress dialog's onPrepareDialog starts the fetch for
                            // trackInfoItem.
                            trackInfoItem = audioItem;
                            showDialog(TRACK_INFO_PROGRESS_DIALOG);
                        }
                    }
                    break;
                case IDM_CACHE_AUDIO_AND_PLAY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            // Uses the bound cache service directly; if it is unbound, a DOWNLOAD
                            // intent starts it, and AUTOPLAY true lets
                            // Audio99186$AudioCacheServiceReceiver play the track on DOWNLOADED or
                            // ALREADY_IN_CACHE.
                            if (audioCacheService != null) {
                                audioCacheService.downloadAudio(audioItem.getUri(), false, true);
                            } else {
                                Intent i = new Intent("net.mivorio.dev446828.app530265.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", audioItem.getUri());
                                i.putExtra("net.mivorio.dev446828.app530265.extra.AUTOPLAY", true);
                                startService(i);
                            }
                        }
                    }
                    break;
                case IDM_CACHE_AUDIO:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                // Same as above but with AUTOPLAY false, so the track is only
                                // cached and does not start playing.
                                audioCacheService.downloadAudio(audioItem.getUri(), false, false);
                            } else {
                                Intent i = new Intent("net.mivorio.dev446828.app530265.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", audioItem.getUri());
                                i.putExtra("net.mivorio.dev446828.app530265.extra.AUTOPLAY", false);
                                startService(i);
                            }
                        }
                    }
                    break;
                case IDM_CANCEL_CACHE:
                    // Cancelling needs the bound cache service; without it nothing is cancelled.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case IDM_PLAY:
                    playTrackAt(position);
                    break;
                case IDM_PLAY_TRACK:
                    playTrackAt(position);
                    break;
                case IDM_PLAYBACK_PAUSE:
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only on the row that is the current entry of the
                        // playlist the service holds.
                        boolean playing = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (playing) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            {
                                startService(i);
                            }
                        }
                    }
                    break;
                case IDM_PLAYBACK_STOP:
                    if (audioService != null && playlist != null) {
                        boolean playing = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (playing) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            {
                                startService(i);
                            }
                        }
                    }
                    break;
                case IDM_EVICT_FROM_CACHE:
                    if (audioService != null && playlist != null) {
                        boolean done = false;
                        // For the row currently playing, playback is rewound to 0 and the cache
                        // service's progress for that URI set to 0; for any other row only the
                        // progress is reset, and only when the cache service is bound. The list
                        // redraws whenever a change was made.
                        boolean playing = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (playing) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            done = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            done = true;
                        }
                        if (done) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case IDM_DELETE_FROM_CACHE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Deletes through the bound cache service, or starts it with a DELETE
                            // intent.
                            if (audioCacheService != null) {
                                audioCacheService.deleteFromCache(audioItem.getUri());
                            } else {
                                Intent i = new Intent("net.mivorio.dev446828.app530265.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", audioItem.getUri());
                                startService(i);
                            }
                        }
                    }
                    break;
                default:
                    itemSelected = super.onContextItemSelected(item);
                    break;
            }
        } else {
            itemSelected = super.onContextItemSelected(item);
        }
        return itemSelected;
    }

    /**
     * Inflates the controls from the view stub, wires the buttons, styles the action bar and
     * restores instance state, then obtains the playlist. With the manager idle, expandable arrays
     * are loaded through the manager and arrive by broadcast, while plain arrays are built here
     * and bound at once. With the manager already busy, its result will reach the receiver, so
     * only the flags are recomputed on a fresh start and the spinner is shown during an expansion.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // setInflatedId(View.NO_ID) keeps the inflated layout's own root id.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            View inflated = viewStub.inflate();
            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    // If ColorUtil.parseColor throws IllegalArgumentException, the title keeps the
                    // layout's color.
                    try {
                        trackTitleView.setTextColor(ColorUtil.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configureHomeButton(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "button_grid"));
            ActionBarHelper.applyStyle(this, actionBar, themeId);
        }

        ListView lv = getListView();
        registerForContextMenu(lv);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
            BitmapLoader.loadResourceInto(backgroundImage, getResources(), R.drawable.audio99186_background_image);
        boolean retainedShowingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            lastBad7Html = savedInstanceState.getString(LAST_BAD7_HTML_KEY);
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            // A saved trackInfoItem means a fetch was running when the activity went away.
            if (trackInfoItem != null)
                retainedShowingTrackInfo = true;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
            if (statusText != null)
                setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY_KEY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistIsExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        }
        pendingAutoPlay = false;
        if (!Audio99186_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio99186_track_types, R.array.Audio99186_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // An open or pending info dialog makes the load use 0 instead of the 24-hour age
                // limit.
                loadPlaylist((!showingTrackInfo && !retainedShowingTrackInfo) ? MAX_PLAYLIST_AGE_MILLISECS : 0L);
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setName("Audio99186/playlist_530265_446828_99186").setTracks(this, R.array.Audio99186_track_files, R.array.Audio99186_track_titles, R.array.Audio99186_track_descriptions, R.array.Audio99186_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                restoreListState(lv);
            }
        } else {
            // On a recreated activity these flags already came from the bundle; only a fresh start
            // recomputes them.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio99186_track_types, R.array.Audio99186_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            if (Audio99186_PlaylistManager.isExpanding(this))
                showProgress();
        }
        // The volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        AdHelper.init(this);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the row menu only for a valid playlist index. Each entry carries the raw row position
     * as its item id and its action as the group id. The header is the track title, and a null
     * item gets the generic header and no info entry. The ringtone entry also requires telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(IDM_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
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

    /**
     * Creates the about dialog, the info dialog (whose view is kept in trackInfoView for
     * onPrepareDialog) and the indeterminate progress dialog whose cancel listener stops a fetch;
     * other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
            case ABOUT_DIALOG:
                result = AboutDialog.create(this);
                break;
            case TRACK_INFO_DIALOG:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                        .setOnCancelListener(new TrackInfoDismissListener(this))
                        .create();
                break;
            case TRACK_INFO_PROGRESS_DIALOG:
                ProgressDialog pd = new ProgressDialog(this);
                result = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new ProgressCancelListener(this));
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

    /**
     * The share provider receives its intent when the menu is created, so shared text reflects the
     * state at that moment. The refresh item is kept only when needRefreshAction is set, and a
     * spinner requested earlier is started on it.
     */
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
                    sap.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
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

    /**
     * Cancels the fetch and drops references to the item and the service, and clears the
     * background image's drawables so the bitmap is no longer referenced.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        // Negative indexes are skipped; the click still reaches the superclass.
        if (index >= 0)
            playTrackAt(index);
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    {
                        startService(i);
                    }
                }
                handled = true;
                break;
            // Saves the scroll position first, so the list returns to it once the expanded
            // playlist is rebound.
            case R.id.refresh:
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
                // The repeat entries are marked handled only when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                // This entry only ever shows the no-current-track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Saving on each pause lets restoreListState bring the list back to the same place.
        savePositionState();
        configRetained = false;
    }

    /**
     * For the info dialog, each section's heading, separator and text are shown only when its
     * field is non-empty, and the title falls back to the no-title string. For the progress
     * dialog, the loader is chosen by item type: a live stream uses MetadataLoadTask unless its
     * URI equals lastBad7Html, an asset uses MetadataTask on its file descriptor, and anything
     * else uses StreamInfoLoadTask.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() <= 0)
                        titleText.setText(getString(R.string.track_has_no_title));
                    else
                        titleText.setText(trackInfoTitle);
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                } else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                } else {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                } else {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                } else {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                } else {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            // Posted so it runs after the view has been laid out with the new
                            // text.
                            sv.post(new ScrollToBottomRunnable2(this, sv));
                        }
                    }
                }
            }
        } else if (id == TRACK_INFO_PROGRESS_DIALOG) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    if (isDifferentFromLastHtml(item.getUri())) {
                        trackInfoItem = item;
                        TrackInfoCallback4 callback = new TrackInfoCallback4(this, item);
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    } else {
                        // The same URI as lastBad7Html is not fetched again; an empty result is
                        // shown instead.
                        showTrackInfo(item, LoadResult.empty());
                    }
                } else {
                    trackInfoItem = item;
                    MetadataLoadCallback callback = new MetadataLoadCallback(this, item);
                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);
                        trackInfoTask = task;
                        try {
                            String fileName = item.getUri();
                            // After a restart the progress dialog is shown again before the playlist
                            // has loaded: the page's own folder is used then.
                            String audioFolder = playlist != null ? playlist.getFolder() : "Audio99186";
                            // A folder prefixes the asset name, for example folder "Audio99186"
                            // and uri "a.mp3" give "Audio99186/a.mp3"; a null or empty folder uses
                            // the uri alone.
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                fileName = audioFolder + "/" + fileName;
                            }
                            task.execute(getAssets().openFd(fileName));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null)
                                handler.post(new MetadataErrorRunnable(this, item));
                        }
                    } else {
                        StreamInfoLoadTask task = new StreamInfoLoadTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no item to describe, a runnable is posted so the dialog is still handled on
                // the main thread.
                if (handler != null)
                    handler.post(new NoItemRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu sub = item.getSubMenu();
            if (sub != null) {
                int id = R.id.shuffle_mode_off;
                // Any order other than SEQUENTIAL checks the shuffle-on entry.
                if (getShuffleMode() != PlayOrder.SEQUENTIAL)
                    id = R.id.shuffle_mode_on;
                MenuItem chosen = sub.findItem(id);
                if (chosen != null) {
                    chosen.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu sub = item.getSubMenu();
            if (sub != null) {
                int id;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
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
                MenuItem chosen = sub.findItem(id);
                if (chosen != null)
                    chosen.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only an expandable playlist is refreshed on restart: an EXPANDED status re-expands, a SAVED
     * status reloads within the 24-hour limit, and other statuses leave the playlist alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Audio99186_PlaylistManager.getStatus(this);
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
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Applied once and then cleared, so a later resume without saved state keeps the
            // current scroll.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Recorded so the activity knows it is being recreated; onPause resets the flag.
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // The item is saved only while a fetch is pending, and onCreate takes its presence as the
        // sign to ask for a fresh load.
        if (trackInfoItem != null)
            outState.putParcelable(GETTING_TRACK_INFO_KEY, trackInfoItem);
        outState.putString(LAST_BAD7_HTML_KEY, lastBad7Html);
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_READY_KEY, startProgressWhenReady);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistIsExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    /**
     * Reads the streaming mode and binds the audio service unless it is already bound or binding.
     * It binds the cache service if needed, starts a new sync task and registers the four
     * receivers that are not yet registered. Finally it refreshes the seek bar, which stays
     * disabled until the service holds this playlist.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        streamType = PodcastPreferences.getStreamingMode(this);
        if (!serviceBound && !serviceBinding) {
            {
                serviceBinding = true;
                // Binding with the START action and player type 0 creates the service if it is not
                // running.
                Intent i = new Intent(EXTRA_VALUE_AUDIO_START_ACTION, null, this, AudioService.class);
                i.putExtra(EXTRA_PLAYER_TYPE, 0);
                {
                    bindService(i, audioConnection, BIND_AUTO_CREATE);
                }
            }
        }
        // The cache service is bound by its START action; the sync pass reconciles the playlist's
        // cache entries once it is bound.
        if (!cacheServiceBound) {
            bindService(new Intent("net.mivorio.dev446828.app530265.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        pendingTask = new CacheSyncTask2();
        // The task needs its owner set before execute.
        pendingTask.owner = this;
        pendingTask.execute();
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(EVENT_STATE_CHANGED);
            intentFilter.addAction(EVENT_NOW_PLAYING_TEXT_CHANGED);
            intentFilter.addAction(EVENT_POSITION_CHANGED);
            intentFilter.addAction(EVENT_TRACK_CHANGED);
            intentFilter.addAction(EVENT_ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio99186$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentFilter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("net.mivorio.dev446828.app530265.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("net.mivorio.dev446828.app530265.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio99186$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, intentFilter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("net.mivorio.dev446828.app530265.Audio99186.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("net.mivorio.dev446828.app530265.Audio99186.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("net.mivorio.dev446828.app530265.Audio99186.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("net.mivorio.dev446828.app530265.Audio99186.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("net.mivorio.dev446828.app530265.Audio99186.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio99186$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, intentFilter);
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("net.mivorio.dev446828.app530265.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("net.mivorio.dev446828.app530265.AudioCache.broadcast.ALREADY_IN_CACHE");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Audio99186$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, intentFilter);
        }
        updateSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * sync task, unbinds both services and unregisters every receiver so onStart can set them up
     * again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistIsExpandable && !Audio99186_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        // Unbinds a completed or a pending connection. Both flags are reset so the next onStart
        // binds again.
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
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
        // Cached views are dropped so they are looked up again after the next start, and any
        // spinner is removed.
        trackTitleView = null;
        seekBar = null;
        hideProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
