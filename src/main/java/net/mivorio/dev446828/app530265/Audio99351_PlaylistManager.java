/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread: LOAD reads a
 * playlist file and rejects it when too old, EXPAND rebuilds the current playlist from four
 * string-array resources and may save it, SAVE writes it, and CANCEL stops work in progress. Each
 * step records a PlaylistStatus in a field and in private SharedPreferences, which the static
 * helpers query from any ContextWrapper. The outcomes of LOAD, EXPAND and SAVE go out by
 * sendBroadcast. The working playlist is a static field, so EXPAND needs an earlier LOAD or a
 * setCurrentPlaylist call.
 */
package net.mivorio.dev446828.app530265;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio99351_PlaylistManager extends IntentService {

    /**
     * Private preferences file with a single key, "STATUS", whose value is a PlaylistStatus name
     * written by setStatus and parsed back by readStatus.
     */
    private static final String PREFS_NAME = "net.mivorio.dev446828.app530265.Audio99351.PlaylistManager";

    // Actions the IntentService can perform
    public static final String ACTION_LOAD =
            "net.mivorio.dev446828.app530265.Audio99351.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
            "net.mivorio.dev446828.app530265.Audio99351.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            "net.mivorio.dev446828.app530265.Audio99351.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL =
            "net.mivorio.dev446828.app530265.Audio99351.PlaylistManager.action.CANCEL";

    // Intent and broadcast extras
    public static final String EXTRA_STATUS =
            "net.mivorio.dev446828.app530265.PlaylistManager.extra.STATUS";
    public static final String EXTRA_PLAYLIST_ID =
            "net.mivorio.dev446828.app530265.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILENAME =
            "net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME";
    /**
     * Read as a long; when absent it is one day, and a value of zero or less turns off the
     * staleness check in loadPlaylist.
     */
    public static final String EXTRA_MAX_AGE_MILLISECONDS =
            "net.mivorio.dev446828.app530265.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * This and the next three extras are IDs of string-array resources read by EXPAND; each must
     * name an existing array, because a missing extra falls back to 0, which names no resource.
     */
    public static final String EXTRA_FILES_ARRAY_RES_ID =
            "net.mivorio.dev446828.app530265.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_ARRAY_RES_ID =
            "net.mivorio.dev446828.app530265.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_ARRAY_RES_ID =
            "net.mivorio.dev446828.app530265.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_ARRAY_RES_ID =
            "net.mivorio.dev446828.app530265.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "net.mivorio.dev446828.app530265.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Broadcast actions
    public static final String BROADCAST_PLAYLIST_SAVED =
            "net.mivorio.dev446828.app530265.Audio99351.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "net.mivorio.dev446828.app530265.Audio99351.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_LOADED =
            "net.mivorio.dev446828.app530265.Audio99351.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "net.mivorio.dev446828.app530265.Audio99351.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR =
            "net.mivorio.dev446828.app530265.Audio99351.PlaylistManager.broadcast.ERROR";


    // Status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Current playlist
    private static volatile Playlist currentPlaylist = null;
    // Playlist LOADER AND SAVER
    private volatile PlaylistFile fileStore;
    // Playlist expander
    private volatile PlaylistExpander expander;
    /**
     * Set by CANCEL in onStartCommand and never cleared on this instance, so any job it still
     * handles afterwards ends in a CANCELLED status. These fields are volatile because
     * onStartCommand and onDestroy run on the main thread while onHandleIntent changes them on the
     * worker thread; currentPlaylist is static, shared by every instance and kept after the
     * service stops.
     */
    private volatile boolean cancelled;

    public Audio99351_PlaylistManager() {
        super("Audio99351_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running or pending load is cancelled on destroy, but a save is left alone while status
        // is SAVING so the write is not cut short; a live expander is cancelled either way.
        if (status != PlaylistStatus.SAVING && fileStore != null) {
            if (fileStore.isRunning() || fileStore.isPending()) {
                fileStore.state = TaskState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; the product fits in an int
                // before widening to long.
                long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS, 1000 * 60 * 60 * 24);
                Playlist loaded = null;
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                loaded = loadPlaylist(filename, maxAgeMilliseconds);
                // Checked only after the read returns, so a cancel during the read discards even a
                // good result and leaves currentPlaylist unchanged; the expander left by an
                // earlier EXPAND is checked too.
                if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    if (loaded != null) {
                        // Broadcast result
                        if (loaded != null) {
                            Intent outgoing = new Intent();
                            outgoing.setAction(BROADCAST_PLAYLIST_LOADED);
                            outgoing.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only an uncancelled, successful load replaces the shared playlist,
                            // and it does so before broadcasting so receivers calling
                            // getCurrentPlaylist find it.
                            currentPlaylist = loaded;
                            outgoing.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(outgoing);
                        }
                    } else {
                        // Signal that loading did not happen
                        Intent outgoing = new Intent();
                        outgoing.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        outgoing.addCategory(Intent.CATEGORY_DEFAULT);
                        // Tells receivers why nothing was loaded: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        outgoing.putExtra(EXTRA_STATUS, status.name());
                        outgoing.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(outgoing);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist base = currentPlaylist;
                if (base != null) {
                    String playlistId = base.getId();
                    int filesArrayId = intent.getIntExtra(EXTRA_FILES_ARRAY_RES_ID, 0);
                    int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_ARRAY_RES_ID, 0);
                    int descriptionsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_ARRAY_RES_ID, 0);
                    int trackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_ARRAY_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test, so save can still be true;
                    // savePlaylist then reports ERROR_SAVING instead of writing.
                    boolean save = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    Playlist expanded = null;
                    if (cancelled) {
                        // Cancelled before expanding: reported as CANCELLED_EXPANDING below.
                    } else if (base != null) {
                        // Expand playlist from the resource arrays
                        Resources resources = getResources();
                        if (resources != null) {
                            // A new expander for each EXPAND, stored in the field so
                            // onStartCommand and onDestroy can cancel it while it works.
                            expander = new PlaylistExpander(base.getId(), base.getName());
                            if (expander != null) {
                                // Populate playlist items
                                String[] files = resources.getStringArray(filesArrayId);
                                String[] titles = resources.getStringArray(titlesArrayId);
                                String[] descriptions = resources.getStringArray(descriptionsArrayId);
                                String[] trackTypes = resources.getStringArray(trackTypesArrayId);
                                // The builder copies the base's current index, play order, repeat
                                // mode and playback position, then adds tracks from the four
                                // arrays; build() yields the replacement playlist.
                                expanded = expander.setCurrentTrackIndex(base.getCurrentIndex())
                                        .setPlayOrder(base.getPlayOrder())
                                        .setRepeatMode(base.getRepeatMode())
                                        .setPlaybackPosition(base.getPlaybackPosition())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // && binds tighter than ||, so this reads cancelled || (expander != null &&
                    // expander.isCancelled()); a cancel wins over a built playlist, which is then
                    // dropped.
                    if (cancelled || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {
                            // Broadcast result
                            Intent outgoing = new Intent();
                            outgoing.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            outgoing.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expanded;
                            outgoing.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
                            sendBroadcast(outgoing);
                        }
                        // The save runs after the EXPANDED broadcast, so status moves on from
                        // EXPANDED to SAVING and then SAVED or ERROR_SAVING, each with its own
                        // broadcast.
                        if (save) {
                            // Overwrite the saved playlist with the expanded one
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist reports ERROR_SAVING when no playlist has been loaded or expanded
                // yet, or the filename is missing or empty.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL takes effect while the worker
     * is still busy with an earlier job; the CANCEL intent still goes to super and reaches
     * onHandleIntent, which ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (fileStore != null) {
                    fileStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * EXPANDING counts as loading here and as saving in isSavingOrExpanding, since an expand may
     * end with a save.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        // Reads the persisted value, so it reflects the last setStatus of any instance, even after
        // the service has stopped.
        PlaylistStatus theStatus = readStatus(context);
        if (theStatus == PlaylistStatus.LOADING || theStatus == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isExpanding(ContextWrapper context) {
        if (readStatus(context) == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus theStatus = readStatus(context);
        if (theStatus == PlaylistStatus.SAVING || theStatus == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    /**
     * UNKNOWN when the key is absent; stored values come only from setStatus via name(), so
     * valueOf maps each back to its constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus theStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            // Try and fetch the saved status
            if (prefs.contains("STATUS")) {
                theStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return theStatus;
    }

    /**
     * Sets the field first, since broadcastError reads it, then commits synchronously so the
     * persisted status is current before the caller's next step; the commit blocks only the worker
     * thread.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Returns the playlist only when the read succeeds and is fresh, otherwise null with the
     * reason left in status. now is taken before the read: with the one-day default, a timestamp
     * 25 hours old gives age 90,000,000 > 86,400,000, so STALE. A future timestamp gives a
     * negative age and is also STALE; a cancelled read sets nothing, leaving LOADING for the
     * caller to replace.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist result = null;
        fileStore = new PlaylistFile();
        if (fileStore != null) {
            try {
                long now = System.currentTimeMillis();
                fileStore.read(this, filename);
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    long age = now - fileStore.timestamp;
                    if (maxAgeMilliseconds > 0 &&
                            (age < 0 || age > maxAgeMilliseconds)) {
                        // Stale
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = fileStore.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (fileStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfex) {
                // FileNotFoundException is a subclass of IOException, so it is caught first to
                // report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Shared end point of EXPAND and SAVE. fileStore is replaced by the writer, so onDestroy sees
     * a save through status SAVING and leaves it running, while CANCEL from onStartCommand still
     * sets its state.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        fileStore = new PlaylistFile(playlist);
        if (fileStore != null) {
            try {
                fileStore.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                // Broadcast file successfully saved
                Intent outgoing = new Intent();
                outgoing.setAction(BROADCAST_PLAYLIST_SAVED);
                outgoing.addCategory(Intent.CATEGORY_DEFAULT);
                outgoing.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(outgoing);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        // Broadcast error, status is set elsewhere
        Intent outgoing = new Intent();
        outgoing.setAction(BROADCAST_ERROR);
        outgoing.addCategory(Intent.CATEGORY_DEFAULT);
        // EXTRA_STATUS comes from the status field, so every caller sets the status before calling
        // this.
        outgoing.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            outgoing.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            outgoing.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(outgoing);
    }

    /**
     * Static, so any component in the process sees the playlist from the last successful LOAD or
     * EXPAND; null until one succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio99351_PlaylistManager.currentPlaylist = playlist;
    }
}
