/*
 * Playback engine that owns one MediaPlayerWrapper, the shared Playlist and the current track, and
 * turns start intents into play, pause, stop, previous and next. Every state change goes through
 * setState, which mirrors the state into the playlist and broadcasts it with the player type from
 * the last bind or start. Loading is asynchronous: startTrack sets Preparing, onPrepared starts
 * playback, onCompletion advances through next, and onError stops the service. For live streams
 * the service also posts itself as a Runnable to read the stream title, and it is rescheduled on
 * the handler until stopTitleFetch removes it.
 */
package net.mivorio.dev446828.app530265;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;

/**
 * Plays the playlist a page hands it, one track at a time, through MediaPlayerWrapper. Pages bind
 * to it to hand over the playlist and read its state, and start it with the actions of
 * getPlayAction() and the others, so playback outlives the page. Every change is broadcast with
 * category DEFAULT. For a live stream the now-playing text is the stream's own title, read again
 * every half minute while the stream plays.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, TitleCallback, Runnable {

    private static final String PREFIX = "net.mivorio.dev446828.app530265.";

    static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
    static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
    static final String ACTION_STOP = PREFIX + "audio.action.STOP";
    static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
    static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";

    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    static final String EXTRA_STATE = PREFIX + "extra.STATE";
    static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";

    static final String STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    static final String POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    static final String NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    static final String ERROR = PREFIX + "broadcast.ERROR";

    private static final long TITLE_TIMEOUT_MILLIS = 10000L;
    private static final long TITLE_REFRESH_MILLIS = 30000L;

    /**
     * Bound to the main looper, so run() is posted there; the service itself is the Runnable,
     * which lets removeCallbacks(this) cancel a pending refresh.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayerWrapper player;
    private StreamTitleFetcher titleFetcher;

    private Playlist playlist;
    private AudioItem currentItem;
    private PlaybackState state = PlaybackState.Stopped;
    private String nowPlayingText = "";
    /**
     * Taken from EXTRA_PLAYER_TYPE on bind or start and echoed in every STATE_CHANGED broadcast;
     * it keeps its last value when an intent omits the extra.
     */
    private int playerType;
    /**
     * Whether a play of the paused track resumes it. Set by refreshPlaylist(); a page clears it
     * to have the track start over.
     */
    private boolean autoResume;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayerWrapper();
        // The wrapper calls back into this service for prepared, completion and error, so these
        // are wired before any track is loaded.
        player.preparedCallback = this;
        player.completionCallback = this;
        player.errorCallback = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind may change the player type, and the binder gives pages direct access to this
        // instance.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        return new ServiceBinder(this);
    }

    /**
     * A play without a track index plays the playlist's current track.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            if (ACTION_PLAY.equals(action)) {
                // Without a playlist the default index is 0, but play returns at once anyway.
                play(intent.getIntExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0));
            } else if (ACTION_PAUSE.equals(action)) {
                pause();
            } else if (ACTION_STOP.equals(action)) {
                stop();
            } else if (ACTION_PREVIOUS.equals(action)) {
                if (playlist != null) {
                    // The track is reloaded from its start whatever index the playlist chose; no
                    // resume applies here.
                    playlist.previous();
                    startTrack(playlist.getCurrentItem());
                }
            } else if (ACTION_NEXT.equals(action)) {
                next(NextReason.MANUAL);
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed; the null check above still guards the intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pending refreshes and any running fetch are cancelled before the player is released.
        stopTitleFetch();
        player.release();
        super.onDestroy();
    }

    String getPlayAction() {
        return ACTION_PLAY;
    }

    String getPauseAction() {
        return ACTION_PAUSE;
    }

    String getStopAction() {
        return ACTION_STOP;
    }

    String getPrevAction() {
        return ACTION_PREVIOUS;
    }

    String getNextAction() {
        return ACTION_NEXT;
    }

    Playlist getPlaylist() {
        return playlist;
    }

    /**
     * The current track keeps playing; refreshPlaylist() then brings the new list up to date.
     */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Brings the playlist up to date with the player after a page has handed it over or changed
     * it: the track being played becomes its current track when it holds it, and it takes the
     * player state. A following play of the paused track resumes it.
     */
    void refreshPlaylist() {
        if (playlist != null) {
            // The match uses AudioItem.equals, so the playing track is found only when every field
            // matches an item of the new list; otherwise the playlist keeps its own current index.
            int index = currentItem != null ? playlist.indexOf(currentItem) : -1;
            if (index != -1) {
                playlist.setCurrentIndex(index);
            }
            playlist.setPlayerState(state);
        }
        // Set even without a playlist; AudioServiceConnection8 clears it again right after each
        // call here.
        autoResume = true;
    }

    void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    /**
     * Null until a track has been played.
     */
    AudioItem getCurrentItem() {
        return currentItem;
    }

    /**
     * The playlist's; OFF without one.
     */
    RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    /**
     * The playlist's; SEQUENTIAL without one.
     */
    PlayOrder getPlayOrder() {
        return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    PlaybackState getState() {
        return state;
    }

    boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    /**
     * True while a track is playing or paused: then position and duration are known.
     */
    boolean isPrepared() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    /**
     * True while the track comes from the network rather than from the APK.
     */
    boolean isStreaming() {
        return player.isStreamingUrl();
    }

    /**
     * Nothing has been played yet.
     */
    boolean isIdle() {
        return currentItem == null;
    }

    /**
     * Nothing is playing or about to, so a page may start its own playlist.
     */
    boolean shouldAutoPlayNewPlaylist() {
        return state == PlaybackState.Stopped || state == PlaybackState.Paused;
    }

    /**
     * In milliseconds; -1 unless prepared.
     */
    int getPosition() {
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    /**
     * In milliseconds; -1 unless prepared, and for a live stream.
     */
    int getDuration() {
        return isPrepared() ? player.getDuration() : -1;
    }

    void seekTo(int msec) {
        if (isPrepared()) {
            player.seekTo(msec);
            sendBroadcast(new Intent(POSITION_CHANGED).addCategory(Intent.CATEGORY_DEFAULT).putExtra(EXTRA_SEEK_POSITION, msec));
        }
    }

    /**
     * The track's title, its URI when it has none, or for a live stream the title the stream sends.
     */
    String getNowPlayingText() {
        return nowPlayingText;
    }

    /**
     * Index -1 stands for the first track. A play of the paused current track resumes it when
     * autoResume is set; any other play starts the track from its beginning.
     */
    private void play(int index) {
        if (playlist == null) {
            return;
        }
        // Example: play(-1) plays item 0; when getItem returns null, nothing happens.
        index = index == -1 ? 0 : index;
        AudioItem item = playlist.getItem(index);
        if (item == null) {
            return;
        }
        // All four conditions must hold to resume. Example: a paused track played again after
        // refreshPlaylist resumes at its position, but after setAutoResume(false) it restarts from
        // zero.
        if (autoResume && state == PlaybackState.Paused && playlist.isCurrentIndex(index) && item.equals(currentItem)) {
            player.start();
            setState(PlaybackState.Playing);
        } else {
            playlist.setCurrentIndex(index);
            startTrack(item);
        }
    }

    private void pause() {
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        stopTitleFetch();
        // reset leaves the wrapper reusable for the next startTrack; stopSelf ends the started
        // service, though bound pages keep it alive.
        player.reset();
        setState(PlaybackState.Stopped);
        stopSelf();
    }

    /**
     * Moves on as the playlist's play order and repeat mode say; past the end of the list the
     * player stops after a track that ended, and a manual next changes nothing.
     */
    private void next(NextReason reason) {
        // playlist.next picks the index from the play order and repeat mode, and returns false
        // when there is no next track.
        if (playlist != null && playlist.next(reason)) {
            startTrack(playlist.getCurrentItem());
        } else if (reason == NextReason.COMPLETED) {
            stop();
        }
    }

    /**
     * Loads the track on a new player: an asset from the playlist's folder in the APK, anything else
     * by its URL. It plays once prepared.
     */
    private void startTrack(AudioItem item) {
        if (item == null) {
            return;
        }
        // Set before loading so that onError can name the track even when loading fails at once.
        currentItem = item;
        stopTitleFetch();
        // Each track gets a new underlying player before its data source is set.
        player.recreatePlayer();
        String title = item.getTitle();
        setNowPlayingText(title != null && title.length() > 0 ? title : item.getUri());
        // Listeners get STATE_CHANGED Preparing first, then TRACK_CHANGED.
        setState(PlaybackState.Preparing);
        sendBroadcast(new Intent(TRACK_CHANGED).addCategory(Intent.CATEGORY_DEFAULT));
        try {
            if (item.isAsset()) {
                String folder = playlist.getFolder();
                // Example: folder music and URI a.mp3 open music/a.mp3; with an empty folder the
                // URI alone is opened.
                AssetFileDescriptor fd = getAssets().openFd(folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());
                try {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    // The descriptor is closed right after setDataSource, whether or not that call
                    // succeeded.
                    fd.close();
                }
            } else {
                player.setDataSource(item.getUri());
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // Any failure before prepareAsync is reported as an I/O error through onError, which
            // stops playback and broadcasts ERROR; returning skips the title fetch.
            onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return;
        }
        if (item.getTrackType().isLiveStream()) {
            // The first title read runs at once; onMetadataReady schedules the later ones.
            run();
        }
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            // The playlist mirrors the state so pages that show the list can read it from there.
            playlist.setPlayerState(newState);
        }
        sendBroadcast(new Intent(STATE_CHANGED).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(EXTRA_STATE, newState.name()).putExtra(EXTRA_PLAYER_TYPE, playerType));
    }

    private void setNowPlayingText(String text) {
        nowPlayingText = text;
        sendBroadcast(new Intent(NOW_PLAYING_TEXT_CHANGED).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(EXTRA_NOW_PLAYING_TEXT, text));
    }

    private void stopTitleFetch() {
        // Removes this Runnable from the handler, so a scheduled refresh does not run after a stop
        // or a track change.
        handler.removeCallbacks(this);
        if (titleFetcher != null) {
            titleFetcher.clearListener();
            titleFetcher.cancel(true);
            // Dropped so run() builds a new fetcher for every read.
            titleFetcher = null;
        }
    }

    /**
     * Reads the live stream's title.
     */
    @Override
    public void run() {
        // Each read times out after 10 seconds; run is reached only from startTrack or a refresh
        // posted after it, so currentItem is set.
        titleFetcher = new StreamTitleFetcher(this, TITLE_TIMEOUT_MILLIS);
        titleFetcher.execute(new String[] {currentItem.getUri()});
    }

    /**
     * A stream that sends no title keeps the text it has. The title is read again later while the
     * stream is still on.
     */
    @Override
    public void onMetadataReady(String title, String name) {
        titleFetcher = null;
        // Example: an empty stream title keeps the track's title; a title equal to the current
        // text sends no broadcast.
        if (title.length() > 0 && !title.equals(nowPlayingText)) {
            setNowPlayingText(title);
        }
        // Paused or preparing does not end the cycle; only Stopped ends the 30-second refresh.
        if (state != PlaybackState.Stopped) {
            handler.postDelayed(this, TITLE_REFRESH_MILLIS);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        player.start();
        // Playback begins as soon as preparation ends, with no separate start from the page.
        setState(PlaybackState.Playing);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // COMPLETED lets next stop the service at the end of the list.
        next(NextReason.COMPLETED);
    }

    /**
     * A track that cannot be played stops the player, then the error names the track.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AudioItem item = currentItem;
        // The item is read before stop, and the ERROR broadcast follows the Stopped state
        // broadcast.
        stop();
        String title = item.getTitle();
        sendBroadcast(new Intent(ERROR).addCategory(Intent.CATEGORY_DEFAULT).putExtra(EXTRA_ERROR_MESSAGE,
                getString(R.string.error_playing_track, title != null && title.length() > 0 ? title : item.getUri())));
        // Returning true tells MediaPlayer the error was handled, so it does not also call
        // onCompletion.
        return true;
    }
}
