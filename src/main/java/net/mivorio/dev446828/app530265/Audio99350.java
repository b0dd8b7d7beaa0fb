/*
 * Shows a list of tracks and controls playback through a bound AudioService, with per-track
 * ringtone, share, cache and info actions. onCreate picks where the playlist comes from. onStart
 * binds the player and cache services and registers four receivers that write back through
 * package-private fields and setters; onStop undoes each of these steps. Shuffle and repeat live
 * in the MODES preferences and are copied onto each playlist, while the list's scroll position
 * lives in the activity's own preferences. Views are looked up lazily, and onStop drops some of
 * them so they are found again after a restart.
 */
package net.mivorio.dev446828.app530265;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
 * List screen for this playlist that drives the bound AudioService, the twin of Audio99200. The
 * playlist is built from the track resource arrays, or loaded and expanded by
 * Audio99350_PlaylistManager, whose results come back to Audio99350$PlaylistManagerReceiver.
 */
public class Audio99350
  extends SherlockListActivity
  implements View.OnClickListener
{
  /**
   * Prefix of the manager's action and broadcast names. Audio99350$PlaylistManagerReceiver builds
   * the same broadcast names from its own copy of this prefix.
   */
  private static final String MANAGER = "net.mivorio.dev446828.app530265.Audio99350.PlaylistManager.";
  /**
   * Prefix for the manager's extras. Unlike MANAGER it has no Audio99350 segment, and the receiver
   * reads the STATUS extra under this same prefix.
   */
  private static final String EXTRA = "net.mivorio.dev446828.app530265.PlaylistManager.extra.";
  /**
   * The load, save and expand requests all send this file name, so all three work on one saved
   * playlist.
   */
  private static final String PLAYLIST_FILE = "Audio99350_playlist.json";
  private static final String PLAYLIST_NAME = "Audio99350/playlist_530265_446828_99350";
  /**
   * Preferences file holding PLAYLIST_MODE and REPEAT_MODE. setPlaylistMode and setRepeatMode
   * write these entries, and the getters read them back.
   */
  private static final String MODES = "net.mivorio.dev446828.app530265.AudioActivity";
  private static HomeUpChecker homeUpChecker = new HomeUpChecker();
  /**
   * The last text passed to setTrackTitle, stored even when the title view is not found. It is
   * saved across recreation, and the service receiver compares it with the no-track string.
   */
  String statusText;
  private View trackInfoView;
  /**
   * Scroll offset of the track info dialog. onSaveInstanceState reads it from the live dialog, and
   * resetInfoScroll sets it back to 0.
   */
  int trackInfoScrollY;
  /**
   * The six text fields of dialog 2. setTrackInfo fills them for a station, and they survive
   * recreation through the saved state under their TrackInfo keys.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  CacheRefreshTask4 refreshTask;
  /**
   * -1 until onCreate reads the theme. ActionBarHelper uses it for styling and for the fallback
   * share title.
   */
  int themeId = -1;
  /**
   * onStart binds the cache service only while this is false. onStop unbinds it only while it is
   * true and then clears it.
   */
  boolean cacheServiceBound;
  /**
   * Gates the filling of dialog 2 in onPrepareDialog and the capture of its scroll offset in
   * onSaveInstanceState.
   */
  boolean showingTrackInfo;
  private MenuItem refreshMenuItem;
  /**
   * Remembers a spinner request made before the options menu exists. onCreateOptionsMenu replays
   * it, and the flag survives recreation.
   */
  private boolean startProgressWhenReady;
  Playlist playlist;
  private Parcelable listState;
  private Toast toast;
  /**
   * serviceBinding marks a bind call that has been made but may not have connected yet. onStart
   * and playTrackAt check it to avoid binding twice, and onStop unbinds when either flag is set.
   */
  boolean serviceBound;
  private boolean serviceBinding;
  AudioService audioService;
  AudioCacheService audioCacheService;
  private Audio99350$AudioServiceReceiver audioServiceReceiver;
  private Audio99350$SetRingtoneReceiver ringtoneReceiver;
  private Audio99350$PlaylistManagerReceiver playlistReceiver;
  private Audio99350$AudioCacheServiceReceiver cacheReceiver;
  SeekBar seekBar;
  private TextView trackTitleView;
  TextView timeCurrentView;
  private TextView timeTotalView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * The track whose info dialog 3 should load. It is saved as GettingTrackInfo, so a recreated
   * instance knows a load was running and asks for a fresh saved playlist.
   */
  AudioItem pendingTrack;
  boolean blinkVisible;
  /**
   * Whether the options menu keeps its refresh item. onCreate sets it only for an expandable
   * playlist.
   */
  private boolean needRefreshAction;
  /**
   * Decides whether onRestart refreshes the playlist and whether onStop saves it.
   */
  private boolean playlistExpandable;
  private final Handler uiHandler = new Handler();
  /**
   * URI of the station whose status page failed last. It is volatile, so a write from another
   * thread is seen by shouldFetchInfo.
   */
  volatile String lastBadTrack;
  TrackInfoLoadTask trackInfoLoadTask;
  private ImageView backgroundImage;
  boolean pendingAutoPlay;
  private ServiceConnection playerConnection = new AudioServiceAltConnection(this);
  private ServiceConnection cacheConnection = new CacheServiceAltConnection(this);
  /**
   * The ticker wraps the blink runnable. startTimeBlink and stopTimeBlink start and stop it.
   */
  ProgressTicker progressHelper = new ProgressTicker(new BlinkAltRunnable(this));
  Runnable progressUpdater = new ProgressUpdateAltRunnable(this);

  /**
   * Formats both the position and the duration. Callers map -1 to "0:00" before they get here.
   */
  static String formatTime(int position)
  {
    return TimeFormat.format(position);
  }

  /**
   * Debug hook of the service connection and the progress updater; they ignore the result.
   */
  static boolean isLoggingEnabled()
  {
    return false;
  }

  /**
   * The share text for one item: the title with its non-empty artist, album and year in brackets
   * ("Song (A, 2001)"), then the URI for link-shared items; without a title only the URI.
   */
  private String buildTrackLabel(AudioItem item)
  {
    String label = "";
    if (item != null)
    {
      // A null title goes to the else branch, just like an empty one.
      label = item.getTitle();
      if ((label != null) && (label.length() > 0))
      {
        String details = "";
        for (String part : new String[] { item.getArtist(), item.getAlbum(), item.getYear() }) {
          if ((part != null) && (part.length() > 0)) {
            details = details.length() > 0 ? details + ", " + part : part;
          }
        }
        if (details.length() > 0) {
          label = label + " (" + details + ")";
        }
        if (item.isUrlShared()) {
          label = label + " " + item.getUri();
        }
      }
      else
      {
        label = item.getUri() != null ? item.getUri() : "";
      }
    }
    // Even a null item returns the listening_to text, built around an empty label.
    return getString(R.string.listening_to, label);
  }

  /**
   * ringtoneType is 1, 2 or 4. Checks run in order: external storage mounted, playlist present,
   * index valid, not a live stream, and a phone radio for type 1. SetRingtoneService does the work.
   */
  private void setRingtone(int index, int ringtoneType)
  {
    if (!"mounted".equals(Environment.getExternalStorageState()))
    {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
      return;
    }
    if (playlist == null)
    {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      return;
    }
    AudioItem item = playlist.getItem(index);
    if (item == null)
    {
      Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    }
    else if (item.getTrackType().isLiveStream())
    {
      Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }
    else if ((!hasTelephony()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
    {
      Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    }
    else
    {
      // The item, the playlist's folder and the type travel in the intent. SetRingtoneService
      // reports back through the broadcasts that SetRingtoneReceiver is registered for.
      Intent intent = new Intent(this, SetRingtoneService.class);
      intent.putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.AUDIO_ITEM", item);
      intent.putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
      intent.putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
      startService(intent);
    }
  }

  /**
   * Asks the playlist manager for the saved playlist; it answers PLAYLIST_LOADED or
   * PLAYLIST_NOT_LOADED.
   */
  private void loadPlaylist(long maxAgeMillis)
  {
    Intent intent = new Intent(MANAGER + "action.LOAD", null, this, Audio99350_PlaylistManager.class);
    intent.putExtra(EXTRA + "FILENAME", PLAYLIST_FILE);
    // onCreate passes 0 while track info is active and a day otherwise; onRestart always passes a
    // day.
    intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /**
   * Creates the adapter once and afterwards only swaps its playlist, then restores the scroll
   * position saveListPosition kept.
   */
  void populateList(ListView listView)
  {
    if (getListAdapter() == null) {
      // The first call builds the adapter on the current playlist. Later calls only hand it the
      // current field, so a replaced playlist reaches the rows without a new adapter.
      setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio99350));
    } else {
      ((PlaylistAdapter)getListAdapter()).setPlaylist(playlist);
    }
    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    // Both values default to 0, the top of the list, until saveListPosition has run once.
    listView.setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));
  }

  /**
   * Fills the track info fields from a station's status; the sixth field holds the description.
   */
  static void setTrackInfo(Audio99350 audio, AudioItem item, LoadResult result)
  {
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoShoutcast = "";
    // The comparison with LoadResult.empty() uses !=, so only that returned value, or null, skips
    // the station block. Either way the title stays the bare item title.
    if ((result != null) && (result != LoadResult.empty()))
    {
      String separator = System.getProperty("line.separator");
      // A song title follows after a blank line. For example, station "X" playing song "Y" gives
      // "X", two line separators, then "Y".
      if (result.getSongTitle().length() > 0) {
        audio.trackInfoTitle = item.getTitle() + separator + separator + result.getSongTitle();
      }
      // A status of 0 reads as offline and any other value as online. Then come the listener
      // counts, peak, maximum and bitrate, one per line.
      audio.trackInfoShoutcast = (result.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline))
        + separator + audio.getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners())
        + separator + audio.getString(R.string.metadata_peak_listeners, result.getPeakListeners())
        + separator + audio.getString(R.string.metadata_max_listeners, result.getMaxListeners())
        + separator + audio.getString(R.string.metadata_bitrate, result.getBitrate());
    }
    // Artist, album and year are always cleared, so a station never shows tags left over from an
    // earlier track.
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoDescription = item.getDescription();
  }

  /**
   * Clears the task and the pending item, then shows the station's info on the UI thread.
   */
  void showLoadedTrackInfo(AudioItem item, LoadResult result)
  {
    trackInfoLoadTask = null;
    pendingTrack = null;
    // The runnable is posted to uiHandler, which was created on the thread that built the
    // activity. The dialog work then happens there, even when this is called from a load callback.
    uiHandler.post(new ShowTrackAltRunnable(this, item, result));
  }

  private void updateShuffleIndicator(PlayOrder playOrder)
  {
    ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
    if (indicator != null) {
      indicator.setImageResource(playOrder == PlayOrder.SHUFFLE ? R.drawable.ic_indicator_shuffle_on : R.drawable.ic_indicator_shuffle_off);
    }
  }

  /**
   * Applies the order to this playlist and the service's, shows and stores it; a toast only for a
   * message.
   */
  private void setPlaylistMode(PlayOrder playOrder, String message)
  {
    if (playlist != null)
    {
      playlist.setPlayOrder(playOrder);
      if (playOrder == PlayOrder.SHUFFLE) {
        // Switching to SHUFFLE always reshuffles the local playlist, even when it was already
        // shuffled.
        playlist.shuffle();
      }
    }
    Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
    if (servicePlaylist != null)
    {
      servicePlaylist.setPlayOrder(playOrder);
      // The service's playlist takes the local shuffled order when copyOrderFrom returns true. It
      // shuffles on its own only when that returns false or there is no local playlist.
      if ((playOrder == PlayOrder.SHUFFLE) && (playlist != null ? !servicePlaylist.copyOrderFrom(playlist) : true)) {
        servicePlaylist.shuffle();
      }
    }
    updateShuffleIndicator(playOrder);
    // commit writes synchronously, so getPlaylistMode returns the new mode right after this call.
    getSharedPreferences(MODES, MODE_PRIVATE).edit().putString("PLAYLIST_MODE", playOrder.name()).commit();
    // The options menu passes null for the message, so it changes the mode without a toast.
    showToast(message);
  }

  private void updateRepeatIndicator(RepeatMode repeatMode)
  {
    ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
    if (indicator != null) {
      indicator.setImageResource(repeatMode == RepeatMode.ONE_TRACK ? R.drawable.ic_indicator_repeat_one
        : repeatMode == RepeatMode.ALL_TRACKS ? R.drawable.ic_indicator_repeat_all : R.drawable.ic_indicator_repeat_off);
    }
  }

  private void setRepeatMode(RepeatMode repeatMode, String message)
  {
    if (audioService != null) {
      // The service gets the repeat mode directly, whereas the shuffle order goes to the service's
      // playlist.
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }
    updateRepeatIndicator(repeatMode);
    getSharedPreferences(MODES, MODE_PRIVATE).edit().putString("REPEAT_MODE", repeatMode.name()).commit();
    showToast(message);
  }

  /**
   * Shows pause only while playing this playlist, play otherwise.
   */
  void updatePlayPauseButtons(boolean playing)
  {
    // Once both buttons are found, exactly one of them is visible after each call. A playing
    // service on another playlist still shows play.
    boolean showPause = playing && isPlayingPlaylist();
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (playButton != null) {
      playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
    }
    if (pauseButton != null) {
      pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * True when the URI is not the station whose status page failed last; a null URI never is.
   */
  static boolean shouldFetchInfo(Audio99350 audio, String uri)
  {
    return (uri != null) && (!uri.equals(audio.lastBadTrack));
  }

  /**
   * True when the cache service is bound and a file exists at the URI's cache path.
   */
  boolean cacheFileExists(String uri)
  {
    // Because of short-circuit order, getFilePath is called only for a non-empty URI while the
    // cache service is bound.
    return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && (new File(audioCacheService.getFilePath(uri)).exists());
  }

  /**
   * Moves the current index, hands the playlist to the service and starts the track; binds first
   * when the service is not bound yet.
   */
  void playTrackAt(int index)
  {
    if (playlist != null) {
      // The index is set even without a service, so a later press of the play button sends this
      // track's index.
      playlist.setCurrentIndex(index);
    }
    AudioItem item = (AudioItem)getListAdapter().getItem(index);
    if ((item != null) && (audioService != null))
    {
      // The playlist is handed over and refreshed before the start request, so the service
      // resolves TRACK_INDEX against this activity's list.
      audioService.setPlaylist(playlist);
      audioService.refreshPlaylist();
      audioService.setAutoResume(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("net.mivorio.dev446828.app530265.extra.TRACK_INDEX", index);
      startService(intent);
      // The title view is dropped here. updateSeekBar then finds it null and sets the title from
      // the service again.
      trackTitleView = null;
      // A service that is not bound yet is bound with the same play intent, and in that case the
      // seek bar is not updated here.
      if (!serviceBound)
      {
        serviceBinding = true;
        bindService(intent, playerConnection, BIND_AUTO_CREATE);
      }
      else
      {
        updateSeekBar();
      }
    }
  }

  private void showToast(String message)
  {
    if ((message != null) && (message.length() > 0))
    {
      // One toast is made and reused, so quick mode changes replace its text instead of queueing
      // several toasts.
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      toast.setText(message);
      toast.show();
    }
  }

  /**
   * Installs newPlaylist in the service. A service playlist that is another list is kept; one that
   * matches hands its current track and state over.
   */
  void syncServicePlaylist(Playlist newPlaylist)
  {
    if ((audioService != null) && (newPlaylist != null))
    {
      Playlist current = audioService.getPlaylist();
      if (current != null)
      {
        // When the service still holds this activity's current playlist object, the new one takes
        // over without moving its index.
        if (!current.isSameInstance(playlist))
        {
          if (!current.matches(newPlaylist)) {
            return;
          }
          AudioItem item = audioService.getCurrentItem();
          int index = current.getCurrentIndex();
          // The current item is looked up again when the old index is -1 or points at another
          // item. The lookup tries the item first, then its URI. For example, a service item found
          // at position 3 of the new list gives index 3.
          if ((index == -1) || (!AudioItem.matches(current.getItem(index), item))) {
            index = item == null ? -1 : newPlaylist.indexOf(item) != -1 ? newPlaylist.indexOf(item) : newPlaylist.indexOfUri(item.getUri());
          }
          // An item that was not found leaves index at -1, so the new playlist keeps its own
          // current index.
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // Whenever the service already had a playlist, whether the same object or a matching one,
        // its player state is copied onto the new one.
        newPlaylist.setPlayerState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.refreshPlaylist();
    }
  }

  private String ringtoneTypeName(int ringtoneType)
  {
    switch (ringtoneType)
    {
    case RingtoneManager.TYPE_RINGTONE:
      return getString(R.string.ringtone);
    case RingtoneManager.TYPE_NOTIFICATION:
      return getString(R.string.notification_sound);
    case RingtoneManager.TYPE_ALARM:
      return getString(R.string.alarm_sound);
    default:
      // Only the three types that setRingtone is called with have names; any other value throws.
      throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
  }

  private void setTotalTime(String text)
  {
    if (timeTotalView == null) {
      timeTotalView = (TextView)findViewById(R.id.time_total);
    }
    if (timeTotalView != null) {
      timeTotalView.setText(text);
    }
  }

  /**
   * A new track info dialog starts at the top.
   */
  void resetInfoScroll()
  {
    trackInfoScrollY = 0;
  }

  final void setCurrentTime(String text)
  {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView)findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(text);
    }
  }

  /**
   * The helpers call this once a track's info is in or its load is cancelled: no track waits for
   * info any more, so a saved state records no load in progress.
   */
  void clearPendingTrack()
  {
    pendingTrack = null;
  }

  /**
   * Has the manager build the playlist from the resource arrays and save it; the answer is
   * PLAYLIST_EXPANDED or ERROR, and the refresh spinner runs until then.
   */
  final void expandPlaylist()
  {
    Intent intent = new Intent(MANAGER + "action.EXPAND", null, getApplicationContext(), Audio99350_PlaylistManager.class);
    // Unlike onCreate's path for a non-expandable playlist, no tracks are set on the builder. The
    // four resource array ids travel in the intent instead.
    Playlist newPlaylist = new PlaylistExpander(this).setName(PLAYLIST_NAME).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
    if (newPlaylist != null)
    {
      // The manager reads the playlist from its static holder, so the holder is set before the
      // intent is sent.
      Audio99350_PlaylistManager.setPlaylist(newPlaylist);
      intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio99350_track_files);
      intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio99350_track_titles);
      intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio99350_track_descriptions);
      intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio99350_track_types);
      intent.putExtra(EXTRA + "FILENAME", PLAYLIST_FILE);
      intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
      startService(intent);
      // The spinner runs until PLAYLIST_EXPANDED, or until an ERROR whose status is
      // ERROR_EXPANDING.
      showRefreshProgress();
    }
    else
    {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      // If the build returns null, the list shows whatever playlist the activity already holds.
      populateList(getListView());
    }
  }

  final void setTrackTitle(String text)
  {
    // statusText is stored first, so the text is kept for the receivers and the saved state even
    // when the view is missing.
    statusText = text;
    if (trackTitleView == null) {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }

  void removeTrackInfoLoadTask()
  {
    trackInfoLoadTask = null;
  }

  /**
   * The stored mode, OFF by default; an unknown stored name makes valueOf throw.
   */
  final RepeatMode getRepeatMode()
  {
    return RepeatMode.valueOf(getSharedPreferences(MODES, MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
  }

  final PlayOrder getPlaylistMode()
  {
    // SEQUENTIAL is the default, and an unknown stored name makes valueOf throw, as in
    // getRepeatMode.
    return PlayOrder.valueOf(getSharedPreferences(MODES, MODE_PRIVATE).getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
  }

  /**
   * Keeps the first visible row and its offset for populateList, and the player state and track.
   */
  private void saveListPosition()
  {
    View firstChild = getListView().getChildAt(0);
    SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
    editor.putInt("listIndex", getListView().getFirstVisiblePosition());
    // The first child's top is its offset from the list's top, negative when it is partly scrolled
    // off. setSelectionFromTop in populateList uses it to restore the exact pixel position.
    editor.putInt("listTop", firstChild == null ? 0 : firstChild.getTop());
    if (playlist != null)
    {
      editor.putString("playerState", playlist.getPlayerState().name());
      editor.putInt("currentTrack", playlist.getCurrentIndex());
    }
    editor.commit();
  }

  /**
   * The service holds a playlist matching ours, playing or not.
   */
  final boolean isPlayingPlaylist()
  {
    // matches is called on the local playlist with the service's playlist, which may be null.
    return (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));
  }

  /**
   * Makes the current time visible again, since blinking may have left it hidden.
   */
  void stopTimeBlink()
  {
    // Nothing happens until timeCurrentView has been looked up once, because the ticker is stopped
    // only together with making that view visible.
    if ((progressHelper != null) && (timeCurrentView != null))
    {
      progressHelper.stop();
      timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * A missing TelephonyManager counts as having a phone.
   */
  private boolean hasTelephony()
  {
    // "phone" is the TELEPHONY_SERVICE name.
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
    return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * The service's now-playing text (unless "no track") with the link of a link-shared item;
   * otherwise the label of the playlist's current item; otherwise the page title.
   */
  private Intent createShareIntent()
  {
    String text = "";
    if ((audioService != null) && (audioService.isPrepared()))
    {
      String nowPlaying = audioService.getNowPlayingText();
      if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
        text = getString(R.string.listening_to, nowPlaying);
      }
      AudioItem item = audioService.getCurrentItem();
      if ((item != null) && (item.isUrlShared())) {
        // A link-shared item's URI is appended to the text, or used alone when the now-playing
        // text was empty or was the no-track string.
        text = text.length() > 0 ? text + " " + item.getUri() : item.getUri();
      }
    }
    else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
    {
      // Without a prepared player the playlist's current item is used, and buildTrackLabel already
      // wraps it in listening_to.
      text = buildTrackLabel(playlist.getCurrentItem());
    }
    return shareIntent(text);
  }

  private Intent shareIntent(String text)
  {
    Intent intent = new Intent("android.intent.action.SEND");
    intent.setType("text/plain");
    // An empty text falls back to listening_to around the action bar title.
    intent.putExtra("android.intent.extra.TEXT", text.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : text);
    return intent;
  }

  /**
   * Starts the refresh spinner, or has onCreateOptionsMenu start it when the menu is not there yet.
   */
  private void showRefreshProgress()
  {
    if (refreshMenuItem != null)
    {
      // The spinner replaces the refresh item's icon as its action view. hideRefreshProgress puts
      // the icon back by clearing that view.
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      startProgressWhenReady = false;
    }
    else
    {
      startProgressWhenReady = true;
    }
  }

  void resetSeekBar()
  {
    if (seekBar == null) {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTime("0:00");
  }

  final void hideRefreshProgress()
  {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    // The pending flag is cleared too, so a menu created later does not start a spinner for an
    // operation that has already finished.
    startProgressWhenReady = false;
  }

  /**
   * Enabled only while the service holds our playlist; shows its position and duration and runs
   * the one-second progress update while playing.
   */
  final void updateSeekBar()
  {
    // The bar is looked up on every call rather than cached, because onStop sets seekBar to null.
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar == null) {
      return;
    }
    if ((audioService == null) || (!isPlayingPlaylist()))
    {
      seekBar.setEnabled(false);
      return;
    }
    seekBar.setEnabled(true);
    if (audioService.isPrepared())
    {
      // The bar's max is the duration, so later setProgress calls with positions from the service
      // or from POSITION_CHANGED land on the same scale.
      seekBar.setMax(audioService.getDuration());
      if (trackTitleView == null) {
        setTrackTitle(audioService.getNowPlayingText());
      }
      int position = audioService.getPosition();
      // A -1 from getPosition or getDuration is shown as progress 0 and "0:00".
      seekBar.setProgress(position != -1 ? position : 0);
      setCurrentTime(position != -1 ? formatTime(position) : "0:00");
      int duration = audioService.getDuration();
      setTotalTime(duration != -1 ? formatTime(duration) : "0:00");
      if (audioService.isPlaying()) {
        // The one-second update is posted on the seek bar's queue only while the service is
        // playing.
        seekBar.postDelayed(progressUpdater, 1000L);
      }
    }
    else
    {
      seekBar.setProgress(0);
    }
    // A new listener is set on every call.
    seekBar.setOnSeekBarChangeListener(new SeekProgressAltListener(this));
    updatePlayPauseButtons(audioService.isPlaying());
  }

  final void savePlaylist()
  {
    Intent intent = new Intent(MANAGER + "action.SAVE", null, this, Audio99350_PlaylistManager.class);
    intent.putExtra(EXTRA + "FILENAME", PLAYLIST_FILE);
    // The manager reads the playlist from its static holder, so the holder is set before the save
    // request goes out.
    Audio99350_PlaylistManager.setPlaylist(playlist);
    startService(intent);
  }

  /**
   * A paused player blinks the current time.
   */
  static void startTimeBlink(Audio99350 audio)
  {
    audio.progressHelper.start();
  }

  static void updateControls(Audio99350 audio)
  {
    audio.updateShuffleIndicator(audio.getPlaylistMode());
    audio.updateRepeatIndicator(audio.getRepeatMode());
  }

  static void playFirstTrack(Audio99350 audio)
  {
    audio.playTrackAt(0);
  }

  static void clearPendingAutoPlay(Audio99350 audio)
  {
    audio.pendingAutoPlay = false;
  }

  static void clearRefreshTask(Audio99350 audio)
  {
    audio.refreshTask = null;
  }

  @Override
  public void onBackPressed()
  {
    ActivityLifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Play sends the current index. When the service is not on our playlist, prev and next only move
   * the local cursor.
   */
  @Override
  public void onClick(View view)
  {
    int id = view.getId();
    if ((id == R.id.play) && (audioService != null))
    {
      // Play first hands this activity's playlist to the service, replacing whatever playlist the
      // service held.
      audioService.setPlaylist(playlist);
      audioService.refreshPlaylist();
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      // Without a playlist, index 0 is sent.
      intent.putExtra("net.mivorio.dev446828.app530265.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
      intent.putExtra("net.mivorio.dev446828.app530265.extra.PLAYER_TYPE", 0);
      startService(intent);
    }
    else if ((id == R.id.pause) && (audioService != null))
    {
      startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
    }
    else if ((id == R.id.prev) || (id == R.id.next))
    {
      if (isPlayingPlaylist())
      {
        // While the service plays our playlist, prev and next go through it; otherwise only the
        // local cursor moves, and the rows redraw to show it.
        startService(new Intent(id == R.id.prev ? audioService.getPrevAction() : audioService.getNextAction(), null, this, audioService.getClass()));
      }
      else if (playlist != null)
      {
        if (id == R.id.prev) {
          playlist.previous();
        } else {
          playlist.next(NextReason.MANUAL);
        }
        ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else if (id == R.id.indicator_shuffle_box)
    {
      // Any mode other than SEQUENTIAL counts as shuffle, so a tap switches it back to SEQUENTIAL.
      if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
        setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      } else {
        setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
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
   * Item ids are list positions. Groups as in Audio99200: 1 ringtone, 2 notification, 3 alarm,
   * 4 share, 6 track info, 11/12 cache with or without play, 13 cancel caching, 14/15 play,
   * 16 pause, 17 stop, 18 reset the saved position, 19 delete from cache.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem menuItem)
  {
    int index = menuItem.getItemId();
    // The item id is the list position, so index reads straight from it. A null playlist gives a
    // null item, which each group checks for.
    AudioItem item = playlist != null ? playlist.getItem(index) : null;
    // current is true only when the service plays our playlist and this row is its current index.
    // Pause, stop and the seek to 0 act only then.
    boolean current = isPlayingPlaylist() && playlist.isCurrentIndex(index);
    switch (menuItem.getGroupId())
    {
    case 1:
      setRingtone(index, RingtoneManager.TYPE_RINGTONE);
      break;
    case 2:
      setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
      break;
    case 3:
      setRingtone(index, RingtoneManager.TYPE_ALARM);
      break;
    case 4:
      if (item != null) {
        startActivity(shareIntent(buildTrackLabel(item)));
      } else {
        Toast.makeText(this, playlist == null ? R.string.error_no_playlist : R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      }
      break;
    case 6:
      if (item != null)
      {
        // onPrepareDialog for dialog 3 starts the load for pendingTrack.
        pendingTrack = item;
        showDialog(3);
      }
      break;
    case 11:
    case 12:
      if ((item != null) && (item.isCacheable()) && (!item.getTrackType().isLiveStream()))
      {
        if (audioCacheService != null)
        {
          // Group 11 passes true as the autoplay argument. The DOWNLOADED or ALREADY_IN_CACHE
          // broadcast then reaches Audio99350$AudioCacheServiceReceiver, which plays the track.
          audioCacheService.downloadAudio(item.getUri(), false, menuItem.getGroupId() == 11);
        }
        else
        {
          // Without a bound cache service, a DOWNLOAD intent starts it with the same URI and
          // autoplay flag.
          Intent intent = new Intent("net.mivorio.dev446828.app530265.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
          intent.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", item.getUri());
          intent.putExtra("net.mivorio.dev446828.app530265.extra.AUTOPLAY", menuItem.getGroupId() == 11);
          startService(intent);
        }
      }
      break;
    case 13:
      if ((item != null) && (audioCacheService != null)) {
        audioCacheService.cancelDownload(item.getUri());
      }
      break;
    case 14:
    case 15:
      playTrackAt(index);
      break;
    case 16:
    case 17:
      if (current)
      {
        audioService.refreshPlaylist();
        audioService.setAutoResume(false);
        startService(new Intent(menuItem.getGroupId() == 16 ? audioService.getPauseAction() : audioService.getStopAction(), null, this, audioService.getClass()));
      }
      break;
    case 18:
      if (current)
      {
        audioService.refreshPlaylist();
        audioService.setAutoResume(false);
        audioService.seekTo(0);
      }
      if ((item != null) && (audioCacheService != null))
      {
        // The stored progress for the URI is set to 0 even when this row is not current, and the
        // rows redraw.
        audioCacheService.setProgress(playlist.getItemUri(index), 0);
        ((BaseAdapter)getListAdapter()).notifyDataSetChanged();
      }
      break;
    case 19:
      if ((item != null) && (audioCacheService != null))
      {
        // Deleting goes direct while the cache service is bound; otherwise a DELETE intent carries
        // the URI.
        audioCacheService.deleteFromCache(item.getUri());
      }
      else if (item != null)
      {
        Intent intent = new Intent("net.mivorio.dev446828.app530265.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
        intent.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", item.getUri());
        startService(intent);
      }
      break;
    default:
      return super.onContextItemSelected(menuItem);
    }
    return true;
  }

  /**
   * Inflates the controls, wires the buttons, restores saved state and picks the playlist source:
   * the saved playlist for an expandable one, the resource arrays otherwise, or the manager's
   * answer while it runs.
   */
  @Override
  public void onCreate(Bundle savedState)
  {
    super.onCreate(savedState);
    setContentView(R.layout.audio_list);
    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    stub.setLayoutResource(R.layout.music_controls);
    // NO_ID keeps the inflated layout's own id instead of giving it the stub's id.
    stub.setInflatedId(View.NO_ID);
    ((TextView)stub.inflate().findViewById(R.id.track_title)).setTextColor(ColorUtil.parseColor("#bebebe"));
    // Every control found in the layout routes to onClick, and missing ones are skipped.
    for (int id : new int[] { R.id.play, R.id.pause, R.id.prev, R.id.next, R.id.indicator_shuffle_box, R.id.indicator_repeat_box })
    {
      View button = findViewById(id);
      if (button != null) {
        button.setOnClickListener(this);
      }
    }
    themeId = ActionBarHelper.getThemeId(this);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      ActionBarHelper.configureHomeButton(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "button_grid"));
      ActionBarHelper.applyStyle(this, actionBar, themeId);
    }
    ListView listView = getListView();
    registerForContextMenu(listView);
    backgroundImage = (ImageView)findViewById(R.id.background_image);
    BitmapLoader.loadResourceInto(backgroundImage, getResources(), R.drawable.audio99350_background_image);
    boolean trackInfoActive = false;
    if (savedState != null)
    {
      showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
      lastBadTrack = savedState.getString("LastBad7Html");
      pendingTrack = (AudioItem)savedState.getParcelable("GettingTrackInfo");
      // Track info counts as active if the old instance was still loading it or was showing its
      // dialog.
      trackInfoActive = (pendingTrack != null) || showingTrackInfo;
      trackInfoTitle = savedState.getString("TrackInfoTitle");
      trackInfoAlbum = savedState.getString("TrackInfoAlbum");
      trackInfoArtist = savedState.getString("TrackInfoArtist");
      trackInfoYear = savedState.getString("TrackInfoYear");
      trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedState.getString("TrackInfoDescription");
      trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
      statusText = savedState.getString("StatusText");
      // The restored text goes through setTrackTitle, so the view shows it at once.
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      startProgressWhenReady = savedState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
    }
    // While the manager is loading or expanding, the playlist arrives later by broadcast, so none
    // is built here.
    if (!Audio99350_PlaylistManager.isLoadingOrExpanding(this))
    {
      // For an expandable playlist the list stays empty until PLAYLIST_LOADED. If that answer is
      // PLAYLIST_NOT_LOADED, the receiver calls expandPlaylist.
      playlistExpandable = Playlist.isExpandable(this, R.array.Audio99350_track_types, R.array.Audio99350_track_files);
      if (playlistExpandable)
      {
        needRefreshAction = true;
        // A day-old saved playlist will do, unless track info is active.
        loadPlaylist(trackInfoActive ? 0L : DateUtils.DAY_IN_MILLIS);
      }
      else
      {
        // A non-expandable playlist is built at once from the four resource arrays, with the
        // stored modes.
        playlist = new PlaylistExpander(this).setName(PLAYLIST_NAME).setTracks(this, R.array.Audio99350_track_files, R.array.Audio99350_track_titles, R.array.Audio99350_track_descriptions, R.array.Audio99350_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        populateList(listView);
      }
    }
    else
    {
      if (savedState == null) {
        // Only a fresh start recomputes the flags; a recreation has already restored them from the
        // saved state.
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio99350_track_types, R.array.Audio99350_track_files);
      }
      if (Audio99350_PlaylistManager.isExpanding(this)) {
        // The spinner is requested again because an expansion is still running from before the
        // recreation.
        showRefreshProgress();
      }
    }
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
    AdHelper.init(this);
  }

  /**
   * Item ids are list positions; the ringtone entry only on devices with telephony.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    // The cast holds because context menus are registered only on the list view.
    int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
    AudioItem item = playlist != null ? playlist.getItem(position) : null;
    if (item != null)
    {
      menu.setHeaderTitle(item.getTitle());
      menu.add(6, position, 0, R.string.audio_context_menu_track_info);
      // Without telephony the ringtone entry is left out, matching the check in setRingtone.
      if (hasTelephony()) {
        menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
      }
      menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
      menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
      menu.add(4, position, 0, R.string.audio_context_menu_share);
      // Playback for every track; the cache only for a cacheable track that is not a live stream.
      menu.add(14, position, 0, R.string.audio_context_menu_play);
      menu.add(16, position, 0, R.string.audio_context_menu_pause);
      menu.add(17, position, 0, R.string.audio_context_menu_stop);
      if ((item.isCacheable()) && (!item.getTrackType().isLiveStream()))
      {
        menu.add(11, position, 0, R.string.audio_context_menu_cache_and_play);
        menu.add(12, position, 0, R.string.audio_context_menu_cache);
        menu.add(13, position, 0, R.string.audio_context_menu_cancel_cache);
        menu.add(18, position, 0, R.string.audio_context_menu_evict_from_cache);
        menu.add(19, position, 0, R.string.audio_context_menu_delete_from_cache);
      }
    }
  }

  /**
   * Dialog ids: 0 about, 2 track info, 3 the progress dialog while the info loads.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    switch (id)
    {
    case 0:
      return AboutDialog.create(this);
    case 2:
      // trackInfoView is kept so onPrepareDialog, showSection and onSaveInstanceState can reach
      // the dialog's children.
      trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClickDismissListener(this)).setOnCancelListener(new CancelDismissListener(this)).create();
    case 3:
      ProgressDialog progressDialog = new ProgressDialog(this);
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      // Cancelling the progress dialog goes to CancelLoadListener with this activity.
      progressDialog.setOnCancelListener(new CancelLoadListener(this));
      return progressDialog;
    default:
      return super.onCreateDialog(id);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater menuInflater = getSupportMenuInflater();
    menuInflater.inflate(R.menu.audio_list_options_menu, menu);
    // The share intent is built when the menu is created, from the player state at that moment.
    // The share menu item handled in onOptionsItemSelected builds a fresh one.
    ShareActionProvider shareProvider = (ShareActionProvider)menu.findItem(R.id.share).getActionProvider();
    if (shareProvider != null)
    {
      shareProvider.setShareHistoryFileName("share_history.xml");
      shareProvider.setShareIntent(createShareIntent());
    }
    menuInflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item is there only for an expandable playlist.
    if (needRefreshAction)
    {
      refreshMenuItem = menu.findItem(R.id.refresh);
      // A spinner requested before the menu existed starts now that refreshMenuItem is set.
      if (startProgressWhenReady) {
        showRefreshProgress();
      }
    }
    else
    {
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
    if (trackInfoLoadTask != null)
    {
      // The running info load is cancelled and dropped along with the pending item and the service
      // reference.
      trackInfoLoadTask.cancel(true);
      trackInfoLoadTask = null;
    }
    pendingTrack = null;
    audioService = null;
    if (backgroundImage != null)
    {
      // Clearing the drawable detaches the background bitmap from the view before the reference is
      // dropped.
      backgroundImage.setImageDrawable(null);
      backgroundImage = null;
    }
  }

  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id)
  {
    // A tap on a row plays that row's track, as context groups 14 and 15 do.
    playTrackAt(position);
    super.onListItemClick(listView, view, position, id);
  }

  /**
   * The shuffle items are not handled here, so ActionBarHelper and the superclass see them too;
   * the repeat items only with a playlist.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    boolean handled = true;
    int id = menuItem.getItemId();
    if (id == R.id.stop)
    {
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
    }
    else if (id == R.id.refresh)
    {
      // The scroll position is saved first, so populateList returns to it when the expanded
      // playlist arrives.
      saveListPosition();
      expandPlaylist();
    }
    else if (id == R.id.share)
    {
      startActivity(createShareIntent());
    }
    else if ((id == R.id.shuffle_mode_on) || (id == R.id.shuffle_mode_off))
    {
      setPlaylistMode(id == R.id.shuffle_mode_on ? PlayOrder.SHUFFLE : PlayOrder.SEQUENTIAL, null);
      handled = false;
    }
    else if ((id == R.id.repeat_mode_off) || (id == R.id.repeat_mode_single) || (id == R.id.repeat_mode_all))
    {
      // Without a playlist the repeat items are left unhandled and fall through to ActionBarHelper
      // and the superclass.
      handled = playlist != null;
      if (handled) {
        setRepeatMode(id == R.id.repeat_mode_off ? RepeatMode.OFF : id == R.id.repeat_mode_single ? RepeatMode.ONE_TRACK : RepeatMode.ALL_TRACKS, null);
      }
    }
    else if (id == R.id.goto_current_track)
    {
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    }
    else
    {
      handled = false;
    }
    // Because of short-circuit order, ActionBarHelper and then the superclass see only items not
    // already handled.
    return handled || ActionBarHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
  }

  @Override
  protected void onPause()
  {
    ActivityLifecycleHelper.onPause(this);
    super.onPause();
    // The position is saved on every pause, so populateList can restore it after the next load or
    // expansion.
    saveListPosition();
  }

  /**
   * Shows a track info section with its text, or hides it when the text is empty.
   */
  private void showSection(int headingId, int lineId, int textId, String text)
  {
    boolean shown = (text != null) && (text.length() > 0);
    // The heading, the divider line and the text share one visibility, and views missing from the
    // layout are skipped.
    for (int id : new int[] { headingId, lineId, textId })
    {
      View view = trackInfoView.findViewById(id);
      if (view != null) {
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
      }
    }
    if (shown) {
      ((TextView)trackInfoView.findViewById(textId)).setText(text);
    }
  }

  /**
   * Dialog 2 fills each section. Dialog 3 starts the info load: a live stream's status unless its
   * status page failed before (then its bare info is shown at once), an asset's tags, another
   * track's tags over the network.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if ((id == 2) && (showingTrackInfo) && (trackInfoView != null))
    {
      TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
      titleText.setText((trackInfoTitle != null) && (trackInfoTitle.length() > 0) ? trackInfoTitle : getString(R.string.track_has_no_title));
      showSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
      showSection(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
      showSection(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
      showSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
      showSection(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
      ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        // The scroll is posted so it runs after the freshly filled text has been laid out.
        scrollView.post(new ScrollToPositionTask(this, scrollView));
      }
    }
    else if (id == 3)
    {
      AudioItem item = pendingTrack;
      if (item == null)
      {
        // Without a pending track, an error task is posted instead of starting a load.
        uiHandler.post(new TrackInfoErrorTask(this));
      }
      else if (item.getTrackType().isLiveStream())
      {
        if (shouldFetchInfo(this, item.getUri()))
        {
          MetadataLoadTask task = new MetadataLoadTask(new TrackErrorListener(this, item));
          trackInfoLoadTask = task;
          task.execute(new String[] { item.getUri() });
        }
        else
        {
          // A station whose status page failed last time gets only its bare title and description,
          // with no network call.
          showLoadedTrackInfo(item, LoadResult.empty());
        }
      }
      else if (item.isAsset())
      {
        MetadataTask task = new MetadataTask(new TrackInfoCallback2(this, item));
        trackInfoLoadTask = task;
        try
        {
          // The asset is opened at folder/uri. The folder falls back to "Audio99350" when no
          // playlist is loaded.
          task.execute(getAssets().openFd((playlist != null ? playlist.getFolder() : "Audio99350") + "/" + item.getUri()));
        }
        catch (IOException e)
        {
          // An asset that can't be opened shows its info without tags.
          trackInfoLoadTask = null;
          pendingTrack = null;
          uiHandler.post(new ShowTrackInfoTask(this, item));
        }
      }
      else
      {
        // Any other track has its tags read over the network from its URI, with the same callback
        // as an asset.
        StreamInfoLoadTask task = new StreamInfoLoadTask(new TrackInfoCallback2(this, item));
        trackInfoLoadTask = task;
        task.execute(new String[] { item.getUri() });
      }
    }
  }

  /**
   * Checks the shuffle and repeat entries of the stored modes.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    SubMenu shuffleMenu = menu.findItem(R.id.shuffle_mode).getSubMenu();
    // The shuffle submenu checks "on" only for SHUFFLE, and the repeat submenu follows the three
    // stored modes.
    shuffleMenu.findItem(getPlaylistMode() == PlayOrder.SHUFFLE ? R.id.shuffle_mode_on : R.id.shuffle_mode_off).setChecked(true);
    RepeatMode repeatMode = getRepeatMode();
    SubMenu repeatMenu = menu.findItem(R.id.repeat_mode).getSubMenu();
    repeatMenu.findItem(repeatMode == RepeatMode.ONE_TRACK ? R.id.repeat_mode_single : repeatMode == RepeatMode.ALL_TRACKS ? R.id.repeat_mode_all : R.id.repeat_mode_off).setChecked(true);
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * An expandable playlist the manager expanded is expanded again; a saved one is reloaded.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();
    if (playlistExpandable)
    {
      // A non-expandable playlist was built from resources and needs no refresh on restart.
      ActivityLifecycleHelper.onRestart();
      PlaylistStatus status = Audio99350_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        // Any other manager status leaves the current playlist as it is.
        loadPlaylist(DateUtils.DAY_IN_MILLIS);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedState)
  {
    super.onRestoreInstanceState(savedState);
    // The list state is kept until onResume, when the list view takes it back.
    listState = savedState.getParcelable("listState");
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if (listState != null)
    {
      getListView().onRestoreInstanceState(listState);
      // It is cleared after use, so later resumes do not jump back to an old scroll position.
      listState = null;
    }
    ActivityLifecycleHelper.onResume(this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // The list state is also kept in the field, and onResume applies it if the activity resumes
    // without being recreated.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    if (pendingTrack != null) {
      outState.putParcelable("GettingTrackInfo", pendingTrack);
    }
    outState.putString("LastBad7Html", lastBadTrack);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if ((showingTrackInfo) && (trackInfoView != null)) {
      // While dialog 2 is showing, the live scroll offset is read from it; otherwise the last
      // stored value is saved.
      trackInfoScrollY = trackInfoView.findViewById(R.id.scrollview).getScrollY();
    }
    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  /**
   * Binds the player and the cache service, starts the cache refresh pass and registers the
   * receivers; onStop undoes each.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    ActivityLifecycleHelper.onStart(this);
    ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
    // Both flags are checked, so no second bind happens while a connection is pending or live.
    if ((!serviceBound) && (!serviceBinding))
    {
      serviceBinding = true;
      // PLAYER_TYPE 0 is the same value that the play button sends.
      Intent intent = new Intent("net.mivorio.dev446828.app530265.audio.action.START", null, this, AudioService.class);
      intent.putExtra("net.mivorio.dev446828.app530265.extra.PLAYER_TYPE", 0);
      bindService(intent, playerConnection, BIND_AUTO_CREATE);
    }
    if (!cacheServiceBound) {
      bindService(new Intent("net.mivorio.dev446828.app530265.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }
    // Each start creates a new refresh task on this activity, and onStop cancels it.
    refreshTask = new CacheRefreshTask4();
    refreshTask.player = this;
    refreshTask.execute();
    IntentFilter filter = new IntentFilter("net.mivorio.dev446828.app530265.broadcast.STATE_CHANGED");
    filter.addAction("net.mivorio.dev446828.app530265.broadcast.NOW_PLAYING_TEXT_CHANGED");
    filter.addAction("net.mivorio.dev446828.app530265.broadcast.POSITION_CHANGED");
    filter.addAction("net.mivorio.dev446828.app530265.broadcast.TRACK_CHANGED");
    filter.addAction("net.mivorio.dev446828.app530265.broadcast.ERROR");
    filter.addCategory("android.intent.category.DEFAULT");
    audioServiceReceiver = new Audio99350$AudioServiceReceiver(this);
    registerReceiver(audioServiceReceiver, filter);
    filter = new IntentFilter("net.mivorio.dev446828.app530265.SetRingtoneService.RINGTONE_SET");
    filter.addAction("net.mivorio.dev446828.app530265.SetRingtoneService.ERROR");
    filter.addCategory("android.intent.category.DEFAULT");
    ringtoneReceiver = new Audio99350$SetRingtoneReceiver(this);
    registerReceiver(ringtoneReceiver, filter);
    filter = new IntentFilter(MANAGER + "broadcast.PLAYLIST_LOADED");
    filter.addAction(MANAGER + "broadcast.PLAYLIST_NOT_LOADED");
    filter.addAction(MANAGER + "broadcast.PLAYLIST_SAVED");
    filter.addAction(MANAGER + "broadcast.PLAYLIST_EXPANDED");
    filter.addAction(MANAGER + "broadcast.ERROR");
    filter.addCategory("android.intent.category.DEFAULT");
    playlistReceiver = new Audio99350$PlaylistManagerReceiver(this);
    registerReceiver(playlistReceiver, filter);
    filter = new IntentFilter("net.mivorio.dev446828.app530265.AudioCache.broadcast.DOWNLOADED");
    filter.addAction("net.mivorio.dev446828.app530265.AudioCache.broadcast.ALREADY_IN_CACHE");
    filter.addCategory("android.intent.category.DEFAULT");
    // This receiver gets the activity through its field rather than a constructor, and the field
    // is set before registration.
    cacheReceiver = new Audio99350$AudioCacheServiceReceiver();
    cacheReceiver.activity = this;
    registerReceiver(cacheReceiver, filter);
    // The seek bar is disabled here until the service is bound and playing our playlist.
    updateSeekBar();
  }

  /**
   * Saves an expandable playlist unless a save runs, then unbinds, unregisters and drops the
   * cached views.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    if ((playlistExpandable) && (!Audio99350_PlaylistManager.isSavingOrExpanding(this))) {
      // The playlist is saved on every stop unless the manager is already saving or expanding.
      savePlaylist();
    }
    if (refreshTask != null)
    {
      refreshTask.cancel(true);
      refreshTask = null;
    }
    if (serviceBound || serviceBinding)
    {
      // Unbinding also covers a bind that has not connected yet, and both flags are cleared.
      unbindService(playerConnection);
      serviceBound = false;
      serviceBinding = false;
    }
    if (cacheServiceBound)
    {
      unbindService(cacheConnection);
      cacheServiceBound = false;
    }
    unregisterReceiver(audioServiceReceiver);
    unregisterReceiver(ringtoneReceiver);
    unregisterReceiver(playlistReceiver);
    unregisterReceiver(cacheReceiver);
    // These views are set to null, so the next updateSeekBar and setTrackTitle look them up again.
    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();
    ActivityLifecycleHelper.onStop(this);
  }
}
