/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread,
 * picking the step from the intent action and reporting each outcome as a broadcast. A playlist
 * that loads or expands successfully is kept in a static field, and later expand and save requests
 * take that field as their input, so they rely on an earlier load, expand or setCurrentPlaylist
 * call. Each step records its progress both in an instance field and in private shared
 * preferences, so the static helpers can report the state to other components without reaching a
 * service instance. A cancel request is handled in onStartCommand before it is queued: it flags
 * the running file task or expander, and the worker reacts when its current step returns.
 */
package net.mivorio.dev446828.app530265;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio99357_PlaylistManager extends IntentService {

    /**
     * Last status set by this instance; the broadcasts copy this field into EXTRA_STATUS, so it
     * must be set before any broadcast is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * File task of the most recent load or save; volatile because onStartCommand and onDestroy
     * mark it cancelled outside the worker thread.
     */
    private volatile PlaylistFile storage;
    /**
     * Expander of the most recent expand request; cancel() may be called on it from onStartCommand
     * while build runs on the worker thread.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set by a cancel request and not cleared anywhere in this class, so it marks every later load
     * or expand of this instance as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Static, so it outlives a service instance; load and expand replace it only on success, and
     * expand and save read it as their input.
     */
    static private volatile Playlist currentPlaylist;

    /**
     * Preferences file whose only key, PREF_STATUS, holds the name of a PlaylistStatus constant.
     */
    static final String PREFS_NAME = "net.mivorio.dev446828.app530265.Audio99357.PlaylistManager";
    static final String PREF_STATUS = "STATUS";

    /**
     * Matched with equals against the intent action in onHandleIntent; ACTION_CANCEL is also
     * checked in onStartCommand before the intent is queued.
     */
    static final String ACTION_LOAD = "net.mivorio.dev446828.app530265.Audio99357.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "net.mivorio.dev446828.app530265.Audio99357.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "net.mivorio.dev446828.app530265.Audio99357.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL = "net.mivorio.dev446828.app530265.Audio99357.PlaylistManager.action.CANCEL";

    /**
     * Outgoing broadcast actions, each sent with CATEGORY_DEFAULT so receivers can filter on the
     * default category.
     */
    static final String BROADCAST_ERROR = "net.mivorio.dev446828.app530265.Audio99357.PlaylistManager.broadcast.ERROR";
    static final String BROADCAST_PLAYLIST_LOADED = "net.mivorio.dev446828.app530265.Audio99357.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "net.mivorio.dev446828.app530265.Audio99357.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "net.mivorio.dev446828.app530265.Audio99357.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = "net.mivorio.dev446828.app530265.Audio99357.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Keys used both when reading requests and when filling broadcasts; EXTRA_FILENAME, for
     * example, is read from LOAD, EXPAND and SAVE requests and echoed in their results.
     */
    static final String EXTRA_FILENAME =
            "net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS =
            "net.mivorio.dev446828.app530265.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID =
            "net.mivorio.dev446828.app530265.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID =
            "net.mivorio.dev446828.app530265.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID =
            "net.mivorio.dev446828.app530265.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID =
            "net.mivorio.dev446828.app530265.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING =
            "net.mivorio.dev446828.app530265.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_PLAYLIST_ID =
            "net.mivorio.dev446828.app530265.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_STATUS =
            "net.mivorio.dev446828.app530265.PlaylistManager.extra.STATUS";

    /**
     * Creates the service with its worker thread name.
     */
    public Audio99357_PlaylistManager() {
        // The name passed to IntentService names the worker thread on which onHandleIntent runs.
        super("Audio99357_PlaylistManager");
    }

    /**
     * Null until a load or expand succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets callers seed the playlist that the next EXPAND or SAVE request operates on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio99357_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * These helpers read the persisted status rather than the instance field, so they work without
     * a running service; a status left behind by an instance destroyed mid-step remains until the
     * next setStatus.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when the key is absent; otherwise the stored name is turned back into the
     * enum constant that setStatus wrote.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * The field is updated first, then the value is written with a synchronous commit, so a
     * receiver of a broadcast sent after this call already sees the new status through readStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A running load is marked cancelled, but a file task is left alone while the status is SAVING
     * so a write in progress can finish; a pending or running expander is cancelled.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && storage != null &&
            (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Defaults to one day; a value of 0 or less turns the age check in loadPlaylist off.
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    DateUtils.DAY_IN_MILLIS);
            // A missing or empty filename fails at once with ERROR_LOADING and no file access.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
            else {
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Checked after loadPlaylist returns and overriding the status it set: the cancel
                // flag, a cancelled file task or a cancelled expander all report
                // CANCELLED_LOADING.
                if (cancelled ||
                    (storage != null && storage.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
                else if (playlist != null) {
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The playlist is stored before sending, so a receiver calling
                        // getCurrentPlaylist sees the new one; the status at this point is FRESH,
                        // set by loadPlaylist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    // Reached when loadPlaylist returned nothing. Status is then STALE, NOT_FOUND
                    // or ERROR_LOADING.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Carries the status so receivers can tell a stale file from a missing or
                    // unreadable one.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                }
            }
        }
        else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = null;
            // Read once into a local so a concurrent setCurrentPlaylist cannot swap the playlist
            // partway through this step.
            final Playlist current = currentPlaylist;
            if (current != null) {
                final String playlistId = current.getId();
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saving is requested only when the flag is true and the filename is not empty; a
                // missing filename still passes here and is then rejected by savePlaylist with
                // ERROR_SAVING.
                final boolean save =
                        (!"".equals(filename) &&
                         intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                if (cancelled) {
                    // Reported as CANCELLED_EXPANDING below.
                }
                else if (current != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // A new expander per request, stored in the field before build so a cancel
                        // arriving during build can reach it.
                        expander = new PlaylistExpander(current.getId(),
                                                        current.getName());
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descRes);
                            String[] types = resources.getStringArray(typesResId);
                            // The expander starts from the current playlist's id and name, copies
                            // its track index, play order, repeat mode and playback position, then
                            // adds tracks from the four resource arrays.
                            playlist = expander
                                    .setCurrentTrackIndex(current.getCurrentIndex())
                                    .setPlayOrder(current.getPlayOrder())
                                    .setRepeatMode(current.getRepeatMode())
                                    .setPlaybackPosition(current.getPlaybackPosition())
                                    .addTracks(files, titles, descriptions, types).build();
                        }
                    }
                }
                // Cancellation takes precedence over a playlist that was built anyway.
                if (cancelled || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                }
                else if (playlist != null) {
                    // EXPANDED is stored and the static playlist replaced before the broadcast, so
                    // receivers see both.
                    setStatus(PlaylistStatus.EXPANDED);
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                        sendBroadcast(broadcastIntent);
                    }
                    // Saving happens after the expanded broadcast, so receivers get
                    // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or an error.
                    if (save) {
                        savePlaylist(playlist, filename);
                    }
                }
                else {
                    // Reached when build produced no playlist, or when resources were unavailable.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else {
                // With no current playlist there is nothing to expand, so the error carries
                // neither filename nor id.
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        }
        else if (ACTION_SAVE.equals(action)) {
            // Saves the static playlist, so a save with nothing loaded ends in ERROR_SAVING via
            // savePlaylist.
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, filename);
        }
        else if (ACTION_CANCEL.equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }

    /**
     * Returns a playlist only when the file loads and is within the age limit. Otherwise returns
     * null, with status STALE, NOT_FOUND or ERROR_LOADING (also when the file reports itself
     * failed); status is left unchanged if the file reports itself cancelled.
     */
    private Playlist loadPlaylist(String filename, long ifNewerThanMillis) {
        // Replaces the storage field so onStartCommand and onDestroy cancel this read rather than
        // an older task.
        Playlist playlist = null;
        storage = new PlaylistFile();
        if (storage != null) {
            try {
                // The time is taken before reading, so time spent reading does not count toward
                // the file's age.
                final long now = System.currentTimeMillis();
                storage.read(this, filename);
                if (storage.isCancelled() || storage.isFailed()) {
                    // Nothing loaded
                    if (storage.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
                else {
                    // Example with the one-day default of 86,400,000 ms: a file written 90,000,000
                    // ms ago has age above the limit and is STALE; a timestamp in the future gives
                    // a negative age and is STALE too.
                    final long age = now - storage.timestamp;
                    if (ifNewerThanMillis > 0L && (age < 0L || age > ifNewerThanMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // Only the fresh path converts the file into a playlist, so every other
                        // path returns null.
                        playlist = storage.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException e) {
                // This catch must stay ahead of the IOException one, because FileNotFoundException
                // is a subclass and would otherwise be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Runs before the intent is queued, so a cancel takes effect while the worker is still busy
     * with an earlier request; the flags are read by the worker once its current step returns.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy; the cancel intent is still handed to
                // super, and onHandleIntent does nothing for it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Rejects a null playlist or a missing or empty filename with ERROR_SAVING before touching any
     * file.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            // A new file task wraps the playlist and replaces the storage field; while the status
            // is SAVING, onDestroy leaves this task running.
            storage = new PlaylistFile(playlist);
            if (storage == null) {
            }
            else {
                try {
                    storage.write(this, filename);
                    // SAVED is set only after write returns without an exception, and before the
                    // broadcast so receivers see it.
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                }
                catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Reads the status field for EXTRA_STATUS, so every caller sets the failing status first;
     * filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }
}
