/*
 * Activity that lists a playlist built from resource arrays and controls playback through a bound
 * AudioService and downloads through a bound AudioCacheService. onCreate either asks
 * Audio99200_PlaylistManager to load or expand a saved JSON playlist or builds one directly.
 * onStart binds both services and registers four receivers that turn service and manager
 * broadcasts into UI updates, and onStop saves, unbinds and unregisters. The activity keeps its
 * own playlist, and most playback UI is gated on isPlayingPlaylist, meaning the service holds a
 * matching one. Shuffle and repeat modes persist in shared preferences and are pushed to both
 * playlists.
 */
package net.mivorio.dev446828.app530265;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio99200
  extends SherlockListActivity
  implements View.OnClickListener
{
  private static boolean enabledFlag = true;
  private static HomeUpChecker homeUpChecker = new HomeUpChecker();
  /**
   * Last text given to setTrackTitle, kept even when the view is missing. Receivers compare it
   * with the "no track" string, and it is saved as "StatusText" across recreation.
   */
  String statusText;
  private View trackInfoView;
  /**
   * Scroll offset of the track-info dialog's description. onSaveInstanceState captures it only
   * while that dialog shows.
   */
  int trackInfoScrollY;
  /**
   * These six strings are filled by fillTrackInfo, shown by onPrepareDialog for dialog 2, and
   * saved and restored across recreation.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * A new refresh task starts in each onStart and is cancelled in onStop.
   */
  private CacheRefreshTask3 loadTask;
  /**
   * -1 means unresolved. onCreate fills it once, and ActionBarHelper uses it for the style, theme
   * and share fallback title.
   */
  int themeId = -1;
  private StreamingMode sourceType = StreamingMode.STREAM;
  /**
   * Checked in onStart before binding the cache service and cleared in onStop after unbinding.
   */
  boolean cacheServiceBound;
  /**
   * While true, dialog 2 is filled from the trackInfo fields, and onCreate loads the playlist with
   * a max age of 0 instead of a day.
   */
  boolean showingTrackInfo;
  private MenuItem refreshMenuItem;
  /**
   * Set when a spinner is requested before the options menu exists. onCreateOptionsMenu then shows
   * it, and the flag is saved as "StartProgressWhenActionReady".
   */
  private boolean progressSpinning;
  Playlist playlist;
  /**
   * List view state from onSaveInstanceState. It is applied once in onResume and then cleared.
   */
  private Parcelable listState;
  /**
   * One Toast is reused, so a new message replaces the text on screen rather than queueing.
   */
  private Toast toast = null;
  boolean serviceBound = false;
  /**
   * True from a bindService call until onStop. It keeps onStart from binding again while a bind is
   * pending.
   */
  private boolean serviceBinding = false;
  /**
   * These feature switches all start true. They decide which context-menu entries exist and
   * whether the share action stays in the options menu.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = true;
  private boolean configChanging;
  /**
   * Added to each list position to form a playlist index. Nothing in this class assigns it, so it
   * is 0 and positions equal indices.
   */
  private int listOffset;
  /**
   * Null until the service connection provides it; onDestroy clears it. Every use checks it first.
   */
  AudioService audioService;
  AudioCacheService cacheService;
  AudioCacheStore currentTask;
  private Audio99200$AudioServiceReceiver audioServiceReceiver;
  private Audio99200$SetRingtoneReceiver ringtoneReceiver;
  private Audio99200$PlaylistManagerReceiver playlistReceiver;
  private Audio99200$AudioCacheServiceReceiver cacheReceiver;
  /**
   * updateSeekBar looks this up again on each call; onStop drops it.
   */
  SeekBar seekBar;
  /**
   * Cleared by playTrackAt and onStop, so the next updateSeekBar sees null and reloads the title
   * from the service.
   */
  private TextView trackTitleView;
  TextView timeCurrentView;
  private TextView timeTotalView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Item whose track info is being fetched for dialog 3. It is saved as "GettingTrackInfo" so a
   * recreated activity keeps the info pending.
   */
  AudioItem pendingTrack;
  boolean blinkVisible = false;
  /**
   * Whether the options menu keeps its refresh item; saved across recreation.
   */
  private boolean needRefreshAction;
  private boolean playlistExpandable;
  /**
   * Created with the activity, so posted runnables run on the main thread.
   */
  private final Handler uiHandler = new Handler();
  /**
   * A URI equal to this is not queried for live metadata; an empty result is shown instead.
   */
  volatile String lastBadHtml;
  TrackInfoLoadTask trackInfoTask;
  private ImageView backgroundImage;
  private int lastRotation = -1;
  /**
   * One-shot request that populateList consumes to start track 0; onCreate resets it.
   */
  boolean pendingAutoPlay;
  private ServiceConnection playerConnection = new AudioServiceConnection4(this);
  private ServiceConnection cacheConnection = new CacheServiceConnection3(this);
  /**
   * Drives the blinking current time while paused. startTimeBlink and stopTimeBlink start and stop
   * it.
   */
  ProgressTicker progressHelper = new ProgressTicker(new BlinkRunnable4(this));
  /**
   * Posted by updateSeekBar one second ahead while the service is playing.
   */
  Runnable progressUpdater = new ProgressUpdateRunnable4(this);
  
  static String formatPosition(int position)
  {
    return TimeFormat.format(position);
  }
  
  /**
   * Builds a share line such as "Song (Artist, Album, 1999)". For example, the title "Song", the
   * artist "A", no album and the year "1999" give "Song (A, 1999)". Without a title only the URI
   * is used, or "" if there is none. A null item also gives "". The label is always wrapped in the
   * listening_to string.
   */
  private String buildTrackLabel(AudioItem item)
  {
    String label;
    if (item != null)
    {
      label = item.getTitle();
      if ((label != null) && (label.length() > 0))
      {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        // The parentheses appear only if at least one of artist, album and year is non-empty.
        if ((hasArtist) || (hasAlbum) || (hasYear))
        {
          String details = label + " (";
          if (hasArtist)
          {
            details = details + artist;
            if (hasAlbum) {
              details = details + ", " + album;
            }
            if (hasYear) {
              details = details + ", " + year;
            }
          }
          else if (hasAlbum)
          {
            details = details + album;
            if (hasYear) {
              details = details + ", " + year;
            }
          }
          else if (hasYear)
          {
            details = details + year;
          }
          label = details + ")";
        }
        // The URI is appended only on this path, where a title exists.
        if (item.isUrlShared())
        {
          if (label.length() > 0) {
            label = label + " ";
          }
          label = label + item.getUri();
        }
      }
      else
      {
        String uri = item.getUri();
        if ((uri != null) && (uri.length() > 0)) {
          label = item.getUri();
        } else {
          label = "";
        }
      }
    }
    else
    {
      label = "";
    }
    return getString(R.string.listening_to, label);
  }
  
  /**
   * ringtoneType must be a RingtoneManager type that ringtoneTypeName accepts; any other value throws
   * there on the paths that name the type. Checks run in order: external storage mounted, playlist
   * present, index valid, not a live stream, and a phone radio for a ringtone. The work itself is done
   * by SetRingtoneService.
   */
  private void setRingtone(int index, int ringtoneType)
  {
    // "mounted" is Environment.MEDIA_MOUNTED; the ringtone service needs external storage.
    if ("mounted".equals(Environment.getExternalStorageState()))
    {
      if (playlist != null)
      {
        AudioItem item;
        if (playlist.isValidIndex(index)) {
          item = playlist.getItem(index);
        } else {
          item = null;
        }
        if (item != null)
        {
          if (item.getTrackType().isLiveStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
          }
          else if ((!hasTelephony()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else
          {
            // The item, its folder and the type are passed to the service, which copies and
            // assigns the ringtone. The outcome comes back as a SetRingtoneReceiver broadcast.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("net.mivorio.dev446828.app530265.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(intent);
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }
  }
  
  /**
   * Asks the manager to read the saved playlist file and passes maxAgeMillis unchanged. The answer
   * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the playlist receiver, and NOT_LOADED
   * leads to expandPlaylist.
   */
  private void loadPlaylist(long maxAgeMillis)
  {
    Intent intent = new Intent("net.mivorio.dev446828.app530265.Audio99200.PlaylistManager.action.LOAD", null, this, Audio99200_PlaylistManager.class);
    intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", "Audio99200_playlist.json");
    intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }
  
  private void populateList(ListView listView)
  {
    if (listView != null)
    {
      // The adapter is created once; later calls only hand it the current playlist, so the list
      // keeps its adapter.
      if (getListAdapter() == null)
      {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio99200));
      }
      else
      {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      // getPreferences(MODE_PRIVATE) is this activity's own private file, separate from the shared
      // "AudioActivity" file that holds the shuffle and repeat modes.
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null)
      {
        // Restores the row and pixel offset written by saveListPosition; 0, 0 is the top of the
        // list.
        int index = preferences.getInt("listIndex", 0);
        int top = preferences.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }
      // A pending auto-play starts track 0 only if the service is idle, or is stopped on a different
      // playlist. The flag is cleared either way, so this runs at most once per request.
      if ((pendingAutoPlay) && (playlist != null) && (audioService != null))
      {
        boolean samePlaylist = playlist.matches(audioService.getPlaylist());
        if ((audioService.isIdle()) || ((audioService.shouldAutoPlayNewPlaylist()) && (!samePlaylist))) {
          playTrackAt(0);
        }
        pendingAutoPlay = false;
      }
    }
  }
  
  /**
   * Static bridge that lets the receivers rebuild the list through the private populateList.
   */
  static void showPlaylist(Audio99200 audio, ListView listView)
  {
    audio.populateList(listView);
  }
  
  /**
   * A null result or LoadResult.empty() (compared by reference) gives just the item's title and no
   * stream section. Otherwise, a non-empty song title is added after two line breaks, and the
   * stream section gets five lines: status, listeners, peak, max and bitrate. A status of 0 reads
   * as offline. Artist, album and year are set to "", so those dialog sections are hidden.
   */
  static void fillTrackInfo(Audio99200 audio, AudioItem item, LoadResult result)
  {
    if ((result != null) && (result != LoadResult.empty()))
    {
      String separator = System.getProperty("line.separator");
      if (result.getSongTitle().length() > 0) {
        audio.trackInfoTitle = item.getTitle() + separator + separator + result.getSongTitle();
      } else {
        audio.trackInfoTitle = item.getTitle();
      }
      audio.trackInfoShoutcast = new StringBuilder()
        .append(result.getStatus() != 0 ? audio.getString(R.string.metadata_status_online) : audio.getString(R.string.metadata_status_offline))
        .append(separator)
        .append(audio.getString(R.string.metadata_current_listeners, Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())))
        .append(separator)
        .append(audio.getString(R.string.metadata_peak_listeners, Integer.valueOf(result.getPeakListeners())))
        .append(separator)
        .append(audio.getString(R.string.metadata_max_listeners, Integer.valueOf(result.getMaxListeners())))
        .append(separator)
        .append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(result.getBitrate())))
        .toString();
    }
    else
    {
      audio.trackInfoTitle = item.getTitle();
      audio.trackInfoShoutcast = "";
    }
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoDescription = item.getDescription();
  }
  
  /**
   * Clears the task and pending item before posting, so onSaveInstanceState stops saving a
   * finished request and a recreated activity does not fetch again.
   */
  private void postTrackInfo(AudioItem item, LoadResult result)
  {
    trackInfoTask = null;
    pendingTrack = null;
    if (uiHandler != null) {
      uiHandler.post(new ShowTrackRunnable2(this, item, result));
    }
  }
  
  /**
   * Any order other than SHUFFLE shows the "off" image.
   */
  private void updateShuffleIndicator(PlayOrder playOrder)
  {
    ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
    if (indicator != null) {
      switch (playOrder)
      {
      case SEQUENTIAL: 
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      case SHUFFLE: 
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
        break;
      default: 
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      }
    }
  }
  
  /**
   * Applies the order to the activity playlist, then to the service's copy, then updates the
   * indicator, writes the preference and shows the optional toast. The menu passes a null message,
   * so it shows no toast.
   */
  private void setPlaylistMode(PlayOrder playOrder, String message)
  {
    if (playlist != null)
    {
      playlist.setPlayOrder(playOrder);
      // Each SHUFFLE selection reshuffles, even if shuffle was already on.
      if (playOrder == PlayOrder.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist servicePlaylist;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    } else {
      servicePlaylist = null;
    }
    if (servicePlaylist != null)
    {
      servicePlaylist.setPlayOrder(playOrder);
      // The service copy is shuffled separately when there is no activity playlist or when
      // copyOrderFrom cannot take the order of ours.
      if ((playOrder == PlayOrder.SHUFFLE) && (playlist != null ? !servicePlaylist.copyOrderFrom(playlist) : true)) {
        servicePlaylist.shuffle();
      }
    }
    updateShuffleIndicator(playOrder);
    // The same file is read by getRepeatMode and getPlaylistMode. commit writes synchronously, so
    // an immediate read sees the new value.
    SharedPreferences preferences = getSharedPreferences("net.mivorio.dev446828.app530265.AudioActivity", MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", playOrder.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }
  
  private void updateRepeatIndicator(RepeatMode repeatMode)
  {
    ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
    if (indicator != null) {
      switch (repeatMode)
      {
      case OFF: 
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      case ONE_TRACK: 
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
        break;
      case ALL_TRACKS: 
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
        break;
      default: 
        indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      }
    }
  }
  
  /**
   * Pushes the mode to the service and the playlist, then updates the indicator, preference and
   * toast in the same way as setPlaylistMode.
   */
  private void setRepeatMode(RepeatMode repeatMode, String message)
  {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }
    updateRepeatIndicator(repeatMode);
    SharedPreferences preferences = getSharedPreferences("net.mivorio.dev446828.app530265.AudioActivity", MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }
  
  /**
   * Shows pause only while playing and while the service holds this activity's playlist; otherwise
   * play is shown. The buttons are looked up once and cached.
   */
  private void updatePlayPauseButtons(boolean playing)
  {
    int showPause;
    if ((playing) && (isPlayingPlaylist())) {
      showPause = 1;
    } else {
      showPause = 0;
    }
    if (playButton == null) {
      playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (playButton != null) {
      if (showPause != 0) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (pauseButton != null) {
      if (showPause != 0) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }
  
  static boolean isDebugPlaying()
  {
    return true;
  }
  
  /**
   * A null html gives false, so a live stream without a URI gets an empty result.
   */
  private boolean isDifferentFromLastBad(String html)
  {
    return (html != null) && (!html.equals(lastBadHtml));
  }
  
  /**
   * False unless the cache service is bound and the URI is non-empty. Otherwise it checks that the
   * file exists at the path the cache service gives for the URI.
   */
  static boolean isCached(Audio99200 audio, String uri)
  {
    return (audio.cacheService != null) && (uri != null) && (uri.length() > 0) && (new File(audio.cacheService.getFilePath(uri)).exists());
  }
  
  /**
   * The item is read from the list adapter, so populateList must have set one. The cursor is moved
   * first, then the whole playlist goes to the service before the start intent names the track
   * index. Auto-resume is turned off because this is an explicit play.
   */
  void playTrackAt(int index)
  {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
    AudioItem item = (AudioItem)getListAdapter().getItem(index);
    if ((item != null) && (audioService != null))
    {
      audioService.setPlaylist(playlist);
      audioService.refreshPlaylist();
      audioService.setAutoResume(false);
      // Action and class come from the running service instance, so the intent targets that
      // service.
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("net.mivorio.dev446828.app530265.extra.TRACK_INDEX", index);
      startService(intent);
      trackTitleView = null;
      if (!serviceBound)
      {
        serviceBinding = true;
        // serviceBinding stops onStart from binding a second time
        // while this bind is still in progress.
        bindService(intent, playerConnection, BIND_AUTO_CREATE);
      }
      else
      {
        // Already bound, so the seek bar can be read at once. A fresh bind updates it later, once
        // connected.
        updateSeekBar();
      }
    }
  }
  
  /**
   * Empty or null messages are ignored.
   */
  private void showToast(String message)
  {
    if ((message != null) && (message.length() > 0))
    {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null)
      {
        toast.setText(message);
        toast.show();
      }
    }
  }
  
  /**
   * Static bridge for load listeners to post results back through postTrackInfo.
   */
  static void deliverTrackInfo(Audio99200 audio, AudioItem item, LoadResult result)
  {
    audio.postTrackInfo(item, result);
  }
  
  /**
   * If the service holds no playlist, newPlaylist is installed directly. If it holds a matching
   * playlist, newPlaylist takes the service's current track and player state. The service's index
   * is kept when its item matches the playing item; otherwise the playing item is found in
   * newPlaylist by item, then by URI. For example, if index 3 points elsewhere but the playing
   * item sits at 5, the index is 5. A non-matching service playlist returns early and leaves the
   * service unchanged.
   */
  static void syncServicePlaylist(Audio99200 audio, Playlist newPlaylist)
  {
    if ((audio.audioService != null) && (newPlaylist != null))
    {
      Playlist current = audio.audioService.getPlaylist();
      if (current != null)
      {
        Playlist.sync();
        if (!current.isSameInstance(audio.playlist))
        {
          if (!current.matches(newPlaylist)) {
            return;
          }
          int index = current.getCurrentIndex();
          if ((index == -1) || (!AudioItem.matches(current.getItem(index), audio.audioService.getCurrentItem())))
          {
            AudioItem item = audio.audioService.getCurrentItem();
            if (item != null)
            {
              index = newPlaylist.indexOf(item);
              if (index == -1) {
                index = newPlaylist.indexOfUri(item.getUri());
              }
            }
            else
            {
              index = -1;
            }
          }
          // -1 or an out-of-range index leaves newPlaylist's own cursor as it is.
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // Runs whenever the service has a playlist, including the same-instance case, so the list
        // shows the real player state.
        newPlaylist.setPlayerState(audio.audioService.getState());
      }
      audio.audioService.setPlaylist(newPlaylist);
      audio.audioService.refreshPlaylist();
    }
  }
  
  static void setPlayPauseState(Audio99200 audio, boolean playing)
  {
    audio.updatePlayPauseButtons(playing);
  }
  
  static boolean isDebugSeek()
  {
    return false;
  }
  
  static boolean isDifferentFromLastBad(Audio99200 audio, String html)
  {
    return audio.isDifferentFromLastBad(html);
  }
  
  /**
   * Maps the RingtoneManager types ringtone, notification and alarm to their names. Any other value
   * throws IllegalArgumentException.
   */
  private String ringtoneTypeName(int ringtoneType)
  {
    String name;
    switch (ringtoneType)
    {
    case RingtoneManager.TYPE_RINGTONE: 
      name = getString(R.string.ringtone);
      break;
    case RingtoneManager.TYPE_NOTIFICATION: 
      name = getString(R.string.notification_sound);
      break;
    case RingtoneManager.TYPE_ALARM: 
      name = getString(R.string.alarm_sound);
      break;
    default: 
      throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
    return name;
  }
  
  /**
   * The view is looked up once and cached, like setCurrentTime and setTrackTitle.
   */
  private void setTotalTime(String text)
  {
    if (timeTotalView == null) {
      timeTotalView = ((TextView)findViewById(R.id.time_total));
    }
    if (timeTotalView != null) {
      timeTotalView.setText(text);
    }
  }
  
  static boolean isDebugNowPlaying()
  {
    return true;
  }
  
  /**
   * Static setter for runnables; it zeroes the saved dialog scroll.
   */
  static int resetScrollY(Audio99200 audio)
  {
    audio.trackInfoScrollY = 0;
    return 0;
  }
  
  final void setCurrentTime(String text)
  {
    if (timeCurrentView == null) {
      timeCurrentView = ((TextView)findViewById(R.id.time_current));
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(text);
    }
  }
  
  static boolean isDebugCache()
  {
    return false;
  }
  
  static AudioItem clearPendingTrack(Audio99200 audio)
  {
    audio.pendingTrack = null;
    return null;
  }
  
  /**
   * Builds a named playlist without tracks and puts it in the manager's static slot. The intent
   * carries the resource array ids the manager needs to fill it. The result comes back as
   * PLAYLIST_EXPANDED, and the manager is asked to save afterward. If the build fails, the toast
   * shows and the list is repopulated with the existing playlist.
   */
  final void expandPlaylist()
  {
    Intent intent = new Intent("net.mivorio.dev446828.app530265.Audio99200.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio99200_PlaylistManager.class);
    Playlist newPlaylist = new PlaylistExpander(this).setName("Audio99200/playlist_530265_446828_99200").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
    if (newPlaylist != null)
    {
      Audio99200_PlaylistManager.setPlaylist(newPlaylist);
      intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILES_RES_ID", R.array.Audio99200_track_files);
      intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio99200_track_titles);
      intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio99200_track_descriptions);
      intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio99200_track_types);
      intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", "Audio99200_playlist.json");
      intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
      showRefreshProgress();
    }
    else
    {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      populateList(getListView());
    }
  }
  
  final void setTrackTitle(String text)
  {
    statusText = text;
    if (trackTitleView == null) {
      trackTitleView = ((TextView)findViewById(R.id.track_title));
    }
    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }
  
  static TrackInfoLoadTask clearTrackInfoTask(Audio99200 audio)
  {
    audio.trackInfoTask = null;
    return null;
  }
  
  /**
   * The stored name wins, with OFF as the default when nothing is stored. valueOf throws on a
   * stored name that is not a constant. The playlist, service and OFF fallbacks apply only when no
   * preferences object is returned.
   */
  final RepeatMode getRepeatMode()
  {
    RepeatMode repeatMode = null;
    SharedPreferences preferences = getSharedPreferences("net.mivorio.dev446828.app530265.AudioActivity", MODE_PRIVATE);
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
   * Same lookup as getRepeatMode, with SEQUENTIAL as the default.
   */
  final PlayOrder getPlaylistMode()
  {
    PlayOrder playOrder = null;
    SharedPreferences preferences = getSharedPreferences("net.mivorio.dev446828.app530265.AudioActivity", MODE_PRIVATE);
    if (preferences != null) {
      playOrder = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    }
    if (playOrder == null) {
      if (playlist != null) {
        playOrder = playlist.getPlayOrder();
      } else if (audioService != null) {
        playOrder = audioService.getPlayOrder();
      } else {
        playOrder = PlayOrder.SEQUENTIAL;
      }
    }
    return playOrder;
  }
  
  /**
   * Saves the first visible row and its pixel top, which is negative when the row is partly
   * scrolled off. For example, row 7 with a top of -12 is restored by setSelectionFromTop(7, -12).
   * The player state and current index are stored too when a playlist exists.
   */
  private void saveListPosition()
  {
    int firstVisible = getListView().getFirstVisiblePosition();
    View firstChild = getListView().getChildAt(0);
    int top;
    if (firstChild == null) {
      top = 0;
    } else {
      top = firstChild.getTop();
    }
    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", firstVisible);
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
  
  /**
   * Uses matches rather than identity, so an equal copy held by the service counts as playing this
   * playlist.
   */
  final boolean isPlayingPlaylist()
  {
    return (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));
  }
  
  /**
   * Does nothing unless both the ticker and the time view exist. The view is made visible again
   * because the blink may have left it hidden.
   */
  static void stopTimeBlink(Audio99200 audio)
  {
    if ((audio.progressHelper != null) && (audio.timeCurrentView != null))
    {
      audio.progressHelper.stop();
      audio.timeCurrentView.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * A missing TelephonyManager counts as having a phone.
   */
  private boolean hasTelephony()
  {
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
    boolean hasPhone;
    if ((telephonyManager != null) && (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
      hasPhone = false;
    } else {
      hasPhone = true;
    }
    return hasPhone;
  }
  
  /**
   * Picks the share text in order. First, if the service is prepared, its now-playing text (unless
   * it is "no track"), with the URI added when the item allows sharing it. Next, the label of the
   * playlist's current track. Last, the listening_to string with the action bar title.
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
      if ((item != null) && (item.isUrlShared()))
      {
        if (text.length() > 0) {
          text = text + " ";
        }
        text = text + item.getUri();
      }
    }
    else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
    {
      text = buildTrackLabel(playlist.getCurrentItem());
    }
    String shareText = text.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : text;
    Intent intent = new Intent("android.intent.action.SEND");
    intent.setType("text/plain");
    intent.putExtra("android.intent.extra.TEXT", shareText);
    return intent;
  }
  
  private void showRefreshProgress()
  {
    if (refreshMenuItem != null)
    {
      // The request is met now, so nothing is left pending for onCreateOptionsMenu.
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressSpinning = false;
    }
    else
    {
      // the menu is not created yet, start the progress once it is
      progressSpinning = true;
    }
  }
  
  /**
   * Unlike updateSeekBar, this keeps an existing seekBar reference and only looks it up when none
   * is held.
   */
  static void resetSeekBar(Audio99200 audio)
  {
    if (audio.seekBar == null) {
      audio.seekBar = ((SeekBar)audio.findViewById(R.id.seekbar));
    }
    if (audio.seekBar != null) {
      audio.seekBar.setProgress(0);
    }
    audio.setCurrentTime("0:00");
  }
  
  final void hideRefreshProgress()
  {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    progressSpinning = false;
  }
  
  /**
   * The bar is enabled only for this activity's playlist. Its maximum is the service duration, and
   * a position or duration of -1 shows "0:00". While the service plays, the updater is posted one
   * second ahead. A new change listener replaces the old one on each call.
   */
  final void updateSeekBar()
  {
    seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (seekBar != null) {
      if ((audioService != null) && (isPlayingPlaylist()))
      {
        seekBar.setEnabled(true);
        if (audioService.isPrepared())
        {
          seekBar.setMax(audioService.getDuration());
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          int position = audioService.getPosition();
          if (position != -1)
          {
            seekBar.setProgress(position);
            setCurrentTime(TimeFormat.format(position));
          }
          else
          {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
          int duration = audioService.getDuration();
          if (duration != -1) {
            setTotalTime(TimeFormat.format(duration));
          } else {
            setTotalTime("0:00");
          }
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000L);
          }
        }
        else
        {
          seekBar.setProgress(0);
        }
        seekBar.setOnSeekBarChangeListener(new SeekProgressListener(this));
        updatePlayPauseButtons(audioService.isPlaying());
      }
      else
      {
        seekBar.setEnabled(false);
      }
    }
  }
  
  /**
   * The playlist goes through the manager's static slot; the intent carries only the file name.
   */
  final void savePlaylist()
  {
    Intent intent = new Intent("net.mivorio.dev446828.app530265.Audio99200.PlaylistManager.action.SAVE", null, this, Audio99200_PlaylistManager.class);
    intent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", "Audio99200_playlist.json");
    Audio99200_PlaylistManager.setPlaylist(playlist);
    startService(intent);
  }
  
  static void startTimeBlink(Audio99200 audio)
  {
    if (audio.progressHelper != null) {
      audio.progressHelper.start();
    }
  }
  
  /**
   * Reads both modes from the preferences, so the indicators show saved values, not the playlist's
   * own.
   */
  static void updateIndicators(Audio99200 audio)
  {
    audio.updateShuffleIndicator(audio.getPlaylistMode());
    audio.updateRepeatIndicator(audio.getRepeatMode());
  }
  
  static void playFirstTrack(Audio99200 audio)
  {
    audio.playTrackAt(0);
  }
  
  static boolean clearPendingAutoPlay(Audio99200 audio)
  {
    audio.pendingAutoPlay = false;
    return false;
  }
  
  static AudioCacheStore clearCurrentTask(Audio99200 audio)
  {
    audio.currentTask = null;
    return null;
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public void onBackPressed()
  {
    // The helper runs before the default back handling closes the activity.
    ActivityLifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }
  
  /**
   * Play hands the playlist to the service and starts the current index, or 0 without a playlist.
   * Prev and next go to the service only while it plays this playlist; otherwise they just move
   * the local cursor and redraw the highlight. Shuffle toggles between two orders, and repeat
   * cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF.
   */
  @Override
  public void onClick(View view)
  {
    if (view != null)
    {
      int id = view.getId();
      if (id == R.id.play)
      {
        if (audioService != null)
        {
          audioService.setPlaylist(playlist);
          audioService.refreshPlaylist();
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          // Player type 0 is the same value onStart uses when binding.
          intent.putExtra("net.mivorio.dev446828.app530265.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("net.mivorio.dev446828.app530265.extra.PLAYER_TYPE", 0);
          startService(intent);
        }
      }
      else if (id == R.id.pause)
      {
        if (audioService != null) {
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
      }
      else if (id == R.id.stop)
      {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
      }
      else if (id == R.id.prev)
      {
        if (isPlayingPlaylist())
        {
          startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
        }
        else if (playlist != null)
        {
          playlist.previous();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.next)
      {
        if (isPlayingPlaylist())
        {
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        }
        else if (playlist != null)
        {
          playlist.next(NextReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.indicator_shuffle_box)
      {
        if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
          setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (id == R.id.indicator_repeat_box)
      {
        RepeatMode repeatMode = getRepeatMode();
        switch (repeatMode)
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
   * The item id is the list position (see onCreateContextMenu), and the group selects the action.
   * An id of -1 goes to super. For example, group 3 on position 4 sets item 4 as the alarm sound.
   * Unknown groups return super's answer; every handled group returns true.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem menuItem)
  {
    int itemId = menuItem.getItemId();
    boolean handled;
    if (itemId != -1)
    {
      int index = listOffset + itemId;
      switch (menuItem.getGroupId())
      {
      // Groups 1 to 3 give the RingtoneManager type for setRingtone, which checks storage, index
      // and stream type.
      case 1: 
        if (ringtoneEnabled) {
          setRingtone(index, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2: 
        if (notificationEnabled) {
          setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3: 
        if (alarmEnabled) {
          setRingtone(index, RingtoneManager.TYPE_ALARM);
        }
        break;
      case 4: 
        if (shareEnabled)
        {
          Intent intent;
          if (playlist != null)
          {
            AudioItem item = playlist.getItem(index);
            if (item != null)
            {
              String label = buildTrackLabel(item);
              String shareText = label.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : label;
              intent = new Intent("android.intent.action.SEND");
              intent.setType("text/plain");
              intent.putExtra("android.intent.extra.TEXT", shareText);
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
          if (intent != null) {
            startActivity(intent);
          }
        }
        break;
      // Keeps the item, then dialog 3's onPrepareDialog starts the metadata load for it.
      case 6: 
        if (playlist != null)
        {
          AudioItem item = playlist.getItem(index);
          if (item != null)
          {
            item.getTrackType().isLiveStream();
            pendingTrack = item;
            showDialog(3);
          }
        }
        break;
      // The final true argument, or the AUTOPLAY extra when unbound, makes the cache receiver play
      // the track once it is downloaded or found in the cache.
      case 11: 
        if (playlist != null)
        {
          AudioItem item = playlist.getItem(index);
          if ((item != null) && (item.isCacheable()) && (!item.getTrackType().isLiveStream())) {
            if (cacheService != null)
            {
              cacheService.downloadAudio(item.getUri(), false, true);
            }
            else
            {
              Intent intent = new Intent("net.mivorio.dev446828.app530265.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", item.getUri());
              intent.putExtra("net.mivorio.dev446828.app530265.extra.AUTOPLAY", true);
              startService(intent);
            }
          }
        }
        break;
      // The same download as group 11, but without autoplay.
      case 12: 
        if (playlist != null)
        {
          AudioItem item = playlist.getItem(index);
          if ((item != null) && (item.isCacheable()) && (!item.getTrackType().isLiveStream())) {
            if (cacheService != null)
            {
              cacheService.downloadAudio(item.getUri(), false, false);
            }
            else
            {
              Intent intent = new Intent("net.mivorio.dev446828.app530265.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", item.getUri());
              intent.putExtra("net.mivorio.dev446828.app530265.extra.AUTOPLAY", false);
              startService(intent);
            }
          }
        }
        break;
      case 13: 
        if ((playlist != null) && (cacheService != null))
        {
          AudioItem item = playlist.getItem(index);
          if (item != null) {
            cacheService.cancelDownload(item.getUri());
          }
        }
        break;
      case 14: 
        playTrackAt(index);
        break;
      case 15: 
        playTrackAt(index);
        break;
      // Pause and stop act only on the row that is the current track of a playlist the service is
      // playing.
      case 16: 
        if ((audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(index)))
        {
          audioService.refreshPlaylist();
          audioService.setAutoResume(false);
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        break;
      case 17: 
        if ((audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(index)))
        {
          audioService.refreshPlaylist();
          audioService.setAutoResume(false);
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        break;
      // Evict rewinds the current track to 0 and resets its cache progress. For any other row it
      // only resets progress, which needs the cache service. The list is redrawn only if one of
      // these ran.
      case 18: 
        if ((audioService != null) && (playlist != null))
        {
          int changed;
          if ((playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(index)))
          {
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            audioService.seekTo(0);
            if (cacheService != null) {
              cacheService.setProgress(playlist.getItemUri(index), 0);
            }
            changed = 1;
          }
          else if (cacheService != null)
          {
            cacheService.setProgress(playlist.getItemUri(index), 0);
            changed = 1;
          }
          else
          {
            changed = 0;
          }
          if (changed != 0)
          {
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      case 19: 
        if (playlist != null)
        {
          AudioItem item = playlist.getItem(index);
          if (item != null) {
            if (cacheService != null)
            {
              cacheService.deleteFromCache(item.getUri());
            }
            else
            {
              Intent intent = new Intent("net.mivorio.dev446828.app530265.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("net.mivorio.dev446828.app530265.extra.FROM_URI", item.getUri());
              startService(intent);
            }
          }
        }
        break;
      default: 
        return super.onContextItemSelected(menuItem);
      }
      handled = true;
    }
    else
    {
      handled = super.onContextItemSelected(menuItem);
    }
    return handled;
  }
  
  /**
   * Inflates the controls, wires the buttons, sets up the action bar and background, restores
   * saved track-info and flag state, then gets a playlist. If the manager is idle, an expandable
   * playlist is loaded from its file, and a plain one is built from the resource arrays and shown
   * at once. If the manager is busy, its pending result is awaited.
   */
  @Override
  public void onCreate(Bundle savedState)
  {
    super.onCreate(savedState);
    setContentView(R.layout.audio_list);
    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if (stub != null)
    {
      stub.setLayoutResource(R.layout.music_controls);
      // With View.NO_ID the inflated controls keep the id from their own layout.
      stub.setInflatedId(View.NO_ID);
      View controls = stub.inflate();
      if (controls == null)
      {
        stub.setVisibility(View.GONE);
      }
      else
      {
        TextView titleView = (TextView)controls.findViewById(R.id.track_title);
        if (titleView != null) {
          try
          {
            // A color the parser rejects is ignored and the default color stays.
            titleView.setTextColor(ColorUtil.parseColor("#bebebe"));
          }
          catch (IllegalArgumentException e) {}
        }
      }
    }
    if (playButton == null) {
      playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }
    ImageButton nextButton = (ImageButton)findViewById(R.id.next);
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
    if (actionBar != null)
    {
      ActionBarHelper.configureHomeButton(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "button_grid"));
      ActionBarHelper.applyStyle(this, actionBar, themeId);
    }
    ListView listView = getListView();
    registerForContextMenu(listView);
    backgroundImage = ((ImageView)findViewById(R.id.background_image));
    if (backgroundImage != null) {
      BitmapLoader.loadResourceInto(backgroundImage, getResources(), R.drawable.audio99200_background_image);
    }
    boolean trackInfoActive;
    if (savedState != null)
    {
      boolean showing = showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
      lastBadHtml = savedState.getString("LastBad7Html");
      pendingTrack = ((AudioItem)savedState.getParcelable("GettingTrackInfo"));
      // Info counts as active if the dialog was showing or a fetch was pending.
      trackInfoActive = pendingTrack != null ? true : showing;
      trackInfoTitle = savedState.getString("TrackInfoTitle");
      trackInfoAlbum = savedState.getString("TrackInfoAlbum");
      trackInfoArtist = savedState.getString("TrackInfoArtist");
      trackInfoYear = savedState.getString("TrackInfoYear");
      trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedState.getString("TrackInfoDescription");
      trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
      statusText = savedState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      progressSpinning = savedState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      trackInfoActive = false;
    }
    pendingAutoPlay = false;
    // While the manager is loading or expanding, no second request is sent; its broadcast reaches
    // the receiver registered in onStart.
    if (!Audio99200_PlaylistManager.isLoadingOrExpanding(this))
    {
      playlistExpandable = Playlist.isExpandable(this, R.array.Audio99200_track_types, R.array.Audio99200_track_files);
      if (playlistExpandable)
      {
        needRefreshAction = true;
        // A one-day max age normally. 0 when the info dialog is or was active.
        loadPlaylist((!showingTrackInfo) && (!trackInfoActive) ? DateUtils.DAY_IN_MILLIS : 0L);
      }
      else
      {
        playlist = new PlaylistExpander(this).setName("Audio99200/playlist_530265_446828_99200").setTracks(this, R.array.Audio99200_track_files, R.array.Audio99200_track_titles, R.array.Audio99200_track_descriptions, R.array.Audio99200_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        populateList(listView);
      }
    }
    else
    {
      if (savedState == null) {
        // Only a fresh start recomputes these; a restored state keeps the saved flags.
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio99200_track_types, R.array.Audio99200_track_files);
      }
      if (Audio99200_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    // The volume keys change media volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityLifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
    AdHelper.init(this);
    // The rotation is recorded once at creation.
    Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (display != null) {
      lastRotation = display.getRotation();
    }
  }
  
  /**
   * Entries exist only for a valid playlist index. Each uses the action as its group and the list
   * position as its item id, and onContextItemSelected adds listOffset back. The track-info entry
   * needs an item, and the ringtone entry also needs a phone radio.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
    int index = adapterInfo.position + listOffset;
    if ((playlist != null) && (playlist.isValidIndex(index)))
    {
      AudioItem item = playlist.getItem(index);
      if (item != null)
      {
        menu.setHeaderTitle(item.getTitle());
        menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if ((ringtoneEnabled) && (hasTelephony())) {
        menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
      }
      // Playback for every track; the cache only for a cacheable track that is not a live stream.
      menu.add(14, adapterInfo.position, 0, R.string.audio_context_menu_play);
      menu.add(16, adapterInfo.position, 0, R.string.audio_context_menu_pause);
      menu.add(17, adapterInfo.position, 0, R.string.audio_context_menu_stop);
      if ((item != null) && (item.isCacheable()) && (!item.getTrackType().isLiveStream())) {
        menu.add(11, adapterInfo.position, 0, R.string.audio_context_menu_cache_and_play);
        menu.add(12, adapterInfo.position, 0, R.string.audio_context_menu_cache);
        menu.add(13, adapterInfo.position, 0, R.string.audio_context_menu_cancel_cache);
        menu.add(18, adapterInfo.position, 0, R.string.audio_context_menu_evict_from_cache);
        menu.add(19, adapterInfo.position, 0, R.string.audio_context_menu_delete_from_cache);
      }
    }
  }
  
  /**
   * Id 0 is the about box, 2 the track-info dialog, whose view is kept in trackInfoView for
   * onPrepareDialog and the scroll save, and 3 the fetching progress dialog.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
    case 0: 
      dialog = AboutDialog.create(this);
      break;
    case 2: 
      trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogDismissListener2(this)).setOnCancelListener(new PlaybackCancelListener(this)).create();
      break;
    case 3: 
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new TaskCancelListener(this));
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
    MenuInflater menuInflater = getSupportMenuInflater();
    menuInflater.inflate(R.menu.audio_list_options_menu, menu);
    if (shareMenuEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
        if (shareProvider != null)
        {
          shareProvider.setShareHistoryFileName("share_history.xml");
          // The share intent is built when the menu is created, so it holds the text from that
          // moment.
          shareProvider.setShareIntent(createShareIntent());
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    menuInflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item is kept only for expandable playlists. A spinner requested earlier is
    // started now that the item exists.
    if (needRefreshAction)
    {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressSpinning) {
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
    if (trackInfoTask != null)
    {
      // Cancels the info fetch, interrupting it, so its result is not posted to this activity
      // after it is destroyed.
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    pendingTrack = null;
    audioService = null;
    if (backgroundImage != null)
    {
      // Drops the background drawables so the view no longer holds the image.
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }
  
  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id)
  {
    int index = listOffset + position;
    // Playlist index = listOffset + position; negative indices are ignored.
    if (index >= 0) {
      playTrackAt(index);
    }
    super.onListItemClick(listView, view, position, id);
  }
  
  /**
   * Shuffle items report false and so also pass to ActionBarHelper and super. The repeat items do
   * the same when there is no playlist. The method returns true once any of the three handles the
   * item.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    boolean handled;
    switch (menuItem.getItemId())
    {
    case R.id.stop: 
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
      handled = true;
      break;
    case R.id.refresh: 
      saveListPosition();
      expandPlaylist();
      handled = true;
      break;
    case R.id.share: 
      startActivity(createShareIntent());
      handled = true;
      break;
    case R.id.shuffle_mode_on: 
      setPlaylistMode(PlayOrder.SHUFFLE, null);
      handled = false;
      break;
    case R.id.shuffle_mode_off: 
      setPlaylistMode(PlayOrder.SEQUENTIAL, null);
      handled = false;
      break;
    case R.id.repeat_mode_off: 
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.OFF, null);
        handled = true;
      }
      else
      {
        handled = false;
      }
      break;
    case R.id.repeat_mode_single: 
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        handled = true;
      }
      else
      {
        handled = false;
      }
      break;
    case R.id.repeat_mode_all: 
      if (playlist != null)
      {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        handled = true;
      }
      else
      {
        handled = false;
      }
      break;
    case R.id.goto_current_track: 
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      handled = true;
      break;
    default: 
      handled = false;
      break;
    }
    if ((!handled) && (!ActionBarHelper.handleOptionsItem(this, menuItem)) && (!super.onOptionsItemSelected(menuItem))) {
      return false;
    }
    return true;
  }
  
  @Override
  protected void onPause()
  {
    ActivityLifecycleHelper.onPause(this);
    super.onPause();
    // Saved on every pause, so populateList can restore the scroll after recreation.
    saveListPosition();
    configChanging = false;
  }
  
  /**
   * Dialog 2 fills each section and hides it when empty. Dialog 3 starts a metadata load: live
   * streams use MetadataLoadTask unless the URI equals lastBadHtml, in which case an empty result
   * is posted straight away; assets use MetadataTask; other items use StreamInfoLoadTask.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 2)
    {
      if ((showingTrackInfo) && (trackInfoView != null))
      {
        TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (titleText != null) {
          if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
            titleText.setText(trackInfoTitle);
          } else {
            titleText.setText(getString(R.string.track_has_no_title));
          }
        }
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
        {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null)
          {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
        {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumText != null)
          {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (albumText != null) {
            albumText.setVisibility(View.GONE);
          }
        }
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
        if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
        {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearText != null)
          {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if (yearText != null) {
            yearText.setVisibility(View.GONE);
          }
        }
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
        {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastText != null)
          {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (shoutcastText != null) {
            shoutcastText.setVisibility(View.GONE);
          }
        }
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
        {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null)
          {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
            }
          }
        }
        else
        {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }
          if (descriptionText != null) {
            descriptionText.setVisibility(View.GONE);
          }
        }
      }
    }
    else if (id == 3)
    {
      AudioItem item = pendingTrack;
      if (item != null)
      {
        if (item.getTrackType().isLiveStream())
        {
          if (isDifferentFromLastBad(item.getUri()))
          {
            pendingTrack = item;
            TrackLoadListener listener = new TrackLoadListener(this, item);
            MetadataLoadTask task = new MetadataLoadTask(listener);
            trackInfoTask = task;
            task.execute(new String[] { item.getUri() });
          }
          else
          {
            postTrackInfo(item, LoadResult.empty());
          }
        }
        else
        {
          pendingTrack = item;
          InfoLoadListener listener = new InfoLoadListener(this, item);
          if (item.isAsset())
          {
            MetadataTask task = new MetadataTask(listener);
            trackInfoTask = task;
            try
            {
              String fileName = item.getUri();
              String folder = playlist != null ? playlist.getFolder() : "Audio99200";
              String path = (folder != null) && (!"".equals(folder)) ? folder + "/" + fileName : fileName;
              task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
            }
            catch (IOException e)
            {
              e.printStackTrace();
              trackInfoTask = null;
              pendingTrack = null;
              if (uiHandler != null) {
                uiHandler.post(new ShowInfoRunnable2(this, item));
              }
            }
          }
          else
          {
            StreamInfoLoadTask task = new StreamInfoLoadTask(listener);
            trackInfoTask = task;
            task.execute(new String[] { item.getUri() });
          }
        }
      }
      else if (uiHandler != null)
      {
        uiHandler.post(new UnableToGetInfoRunnable(this));
      }
    }
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleItem != null)
    {
      SubMenu shuffleMenu = shuffleItem.getSubMenu();
      if (shuffleMenu != null)
      {
        MenuItem checkedItem = shuffleMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (checkedItem != null) {
          checkedItem.setChecked(true);
        }
      }
    }
    MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    if (repeatItem != null)
    {
      SubMenu repeatMenu = repeatItem.getSubMenu();
      if (repeatMenu != null)
      {
        RepeatMode repeatMode = getRepeatMode();
        int checkedId;
        switch (repeatMode)
        {
        case OFF: 
          checkedId = R.id.repeat_mode_off;
          break;
        case ONE_TRACK: 
          checkedId = R.id.repeat_mode_single;
          break;
        case ALL_TRACKS: 
          checkedId = R.id.repeat_mode_all;
          break;
        default: 
          checkedId = R.id.repeat_mode_off;
          break;
        }
        MenuItem checkedItem = repeatMenu.findItem(checkedId);
        if (checkedItem != null) {
          checkedItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }
  
  /**
   * For expandable playlists only. An EXPANDED status expands again, a SAVED status reloads the
   * file with a one-day max age, and other statuses do nothing.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();
    if (playlistExpandable)
    {
      ActivityLifecycleHelper.onRestart();
      PlaylistStatus status = Audio99200_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(DateUtils.DAY_IN_MILLIS);
      }
    }
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle savedState)
  {
    super.onRestoreInstanceState(savedState);
    // Held until onResume applies it to the list.
    listState = savedState.getParcelable("listState");
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    if (listState != null)
    {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    ActivityLifecycleHelper.onResume(this);
  }
  
  @Override
  public Object onRetainNonConfigurationInstance()
  {
    // Cleared again by the next onPause.
    configChanging = true;
    return super.onRetainNonConfigurationInstance();
  }
  
  /**
   * The keys must match those onCreate reads. TrackInfoScrollY is written only while the dialog
   * shows and its scroll view exists; otherwise onCreate reads 0.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    if (pendingTrack != null) {
      outState.putParcelable("GettingTrackInfo", pendingTrack);
    }
    outState.putString("LastBad7Html", lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if ((showingTrackInfo) && (trackInfoView != null))
    {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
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
    outState.putBoolean("StartProgressWhenActionReady", progressSpinning);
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
    // Re-read on each start, so a changed preference applies on return.
    sourceType = PodcastPreferences.getStreamingMode(this);
    // serviceBinding prevents a second bind while one is in progress.
    if ((!serviceBound) && (!serviceBinding))
    {
      serviceBinding = true;
      // Binding with the START action and player type 0, like the play intents.
      Intent intent = new Intent("net.mivorio.dev446828.app530265.audio.action.START", null, this, AudioService.class);
      intent.putExtra("net.mivorio.dev446828.app530265.extra.PLAYER_TYPE", 0);
      bindService(intent, playerConnection, BIND_AUTO_CREATE);
    }
    // The cache service is bound the same way; the refresh pass reconciles its entries once bound.
    if (!cacheServiceBound) {
      bindService(new Intent("net.mivorio.dev446828.app530265.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }
    // A fresh task each start, since onStop cancels and drops the previous one.
    loadTask = new CacheRefreshTask3();
    loadTask.owner = this;
    loadTask.execute();
    // Each receiver is registered once per start; onStop unregisters it and nulls the field so the
    // next onStart registers a new one.
    if (audioServiceReceiver == null)
    {
      IntentFilter filter = new IntentFilter("net.mivorio.dev446828.app530265.broadcast.STATE_CHANGED");
      filter.addAction("net.mivorio.dev446828.app530265.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("net.mivorio.dev446828.app530265.broadcast.POSITION_CHANGED");
      filter.addAction("net.mivorio.dev446828.app530265.broadcast.TRACK_CHANGED");
      filter.addAction("net.mivorio.dev446828.app530265.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      audioServiceReceiver = new Audio99200$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (ringtoneReceiver == null)
    {
      IntentFilter filter = new IntentFilter("net.mivorio.dev446828.app530265.SetRingtoneService.RINGTONE_SET");
      filter.addAction("net.mivorio.dev446828.app530265.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      ringtoneReceiver = new Audio99200$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, filter);
      }
    }
    if (playlistReceiver == null)
    {
      IntentFilter filter = new IntentFilter("net.mivorio.dev446828.app530265.Audio99200.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("net.mivorio.dev446828.app530265.Audio99200.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("net.mivorio.dev446828.app530265.Audio99200.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("net.mivorio.dev446828.app530265.Audio99200.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("net.mivorio.dev446828.app530265.Audio99200.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      playlistReceiver = new Audio99200$PlaylistManagerReceiver(this);
      if (playlistReceiver != null) {
        registerReceiver(playlistReceiver, filter);
      }
    }
    if (cacheReceiver == null)
    {
      IntentFilter filter = new IntentFilter("net.mivorio.dev446828.app530265.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("net.mivorio.dev446828.app530265.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addCategory("android.intent.category.DEFAULT");
      // This receiver has no constructor argument, so its activity is set before registering, as
      // onReceive reads it at once.
      cacheReceiver = new Audio99200$AudioCacheServiceReceiver();
      cacheReceiver.activity = this;
      registerReceiver(cacheReceiver, filter);
    }
    // Brings the seek bar up to date with a service that was already bound.
    updateSeekBar();
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
    // Saved only for expandable playlists and only while the manager is not saving or expanding
    // already.
    if ((playlistExpandable) && (!Audio99200_PlaylistManager.isSavingOrExpanding(this))) {
      savePlaylist();
    }
    if (loadTask != null)
    {
      loadTask.cancel(true);
      loadTask = null;
    }
    // Unbinds when a bind finished or is still pending, so a bind still in progress when the
    // activity stops is also released.
    if (serviceBound || serviceBinding)
    {
      unbindService(playerConnection);
      serviceBound = false;
      serviceBinding = false;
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
    if (ringtoneReceiver != null)
    {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistReceiver != null)
    {
      unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }
    if (cacheReceiver != null)
    {
      unregisterReceiver(cacheReceiver);
      cacheReceiver = null;
    }
    // Cached views are dropped so the next start looks them up again, and the spinner is reset.
    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();
    ActivityLifecycleHelper.onStop(this);
  }
  
  @Override
  protected void onUserLeaveHint()
  {
  }
}
