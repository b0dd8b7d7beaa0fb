/*
 * Handles playlist load, expand and save requests one at a time on a background worker thread,
 * choosing the operation from the intent action and reporting each outcome by broadcast. Progress
 * is kept in a status field that setStatus also commits to private shared preferences, so other
 * components can query it through the static readStatus and is… helpers without a reference to the
 * service. The playlist last loaded or expanded is held in a static field that outlives any
 * service instance and is the input for EXPAND and SAVE, so those actions need a prior successful
 * LOAD or a setCurrentPlaylist call. A CANCEL intent is acted on at once in onStartCommand, which
 * flags cancellation and stops the current file or expander task; onHandleIntent checks that flag
 * once the load or expansion returns.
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
 * IntentService queues incoming intents, so a second LOAD, EXPAND or SAVE waits until the current
 * one finishes; only CANCEL bypasses the queue, through onStartCommand.
 */
public class Audio104591_PlaylistManager extends IntentService {

    /*
     * Status Flags - for preference storage, initialised in constructor, NOT at declaration
     */
    private volatile PlaylistStatus status;

    /*
     * Current Playlist
     */
    private static volatile Playlist currentPlaylist;

    /**
     * File task of the latest load or save, replaced on each loadPlaylist or savePlaylist call and
     * kept afterwards, so cancellation and onDestroy act on the most recent one.
     */
    private volatile PlaylistFile store;
    /**
     * Set only when an EXPAND reaches resource reading; read afterwards by the cancellation checks
     * in both LOAD and EXPAND.
     */
    private volatile PlaylistExpander expander;

    /**
     * Written by CANCEL on the main thread and read on the worker thread, hence volatile; this
     * class only ever sets it to true.
     */
    private volatile boolean cancelled;

    /*
     * Constructor
     */
    public Audio104591_PlaylistManager() {
        // IntentService uses this name for the worker thread it creates.
        super("Audio104591_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Shared by every instance; null until a load or expansion succeeds or setCurrentPlaylist is
     * called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads filename through a new PlaylistFile and returns the converted playlist only when the
     * read was neither cancelled nor failed and the stored timestamp is within maxAgeMsecs; every
     * other path returns null, with the status recording why.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMsecs) {
        Playlist playlist = null;
        /*
         * Attempt to load playlist
         */
        store = new PlaylistFile();
        if (store != null) {
            try {
                // The clock is read before the file so age is measured from when loading began,
                // e.g. a one-day limit (86,400,000 ms) and a timestamp 90,000,000 ms before now
                // gives an age over the limit, so the result is STALE and nothing is converted.
                long now = System.currentTimeMillis();
                store.read(this, filename);
                // A cancelled load that throws nothing leaves status at LOADING and returns
                // null; a failed one sets ERROR_LOADING.
                if (!store.isCancelled() && !store.isFailed()) {
                    long ageMsecs = now - store.timestamp;
                    // A negative age means the stored timestamp is ahead of the clock, which is
                    // also treated as stale whenever a positive limit is set.
                    if (maxAgeMsecs > 0 && (ageMsecs < 0 || ageMsecs > maxAgeMsecs)) {
                        /*
                         * Ignore playlist if stale
                         */
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns the status last committed by setStatus, or UNKNOWN if none was ever stored; valueOf
     * throws IllegalArgumentException if the stored text names no PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        // This preference file name must match the one in setStatus, otherwise readers only ever
        // see UNKNOWN.
        SharedPreferences prefs = ctx.getSharedPreferences("net.mivorio.dev446828.app530265.Audio104591.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            playlistStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    /**
     * The STATUS extra carries the current status, so callers set the failure status before
     * calling; receivers tell cancelled loads, failed expansions and failed saves apart by it,
     * while filename and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        /*
         * Construct error message
         */
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("net.mivorio.dev446828.app530265.Audio104591.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        Audio104591_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Writes playlist to filename and broadcasts PLAYLIST_SAVED; a null playlist, a null or empty
     * filename, or an IOException from the write all fall through to ERROR_SAVING and an ERROR
     * broadcast carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            /*
             * Attempt to save current Playlist
             */
            store = new PlaylistFile(playlist);
            if (store == null) {
                return;
            }
            try {
                store.write(this, filename);
                setStatus(PlaylistStatus.SAVED);
                /*
                 * On successful save, broadcast filename
                 */
                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("net.mivorio.dev446828.app530265.Audio104591.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
                // Returning here skips the shared failure tail at the end of the method.
                return;
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the in-memory status and commits it synchronously on the calling thread, so a later
     * readStatus from any component sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("net.mivorio.dev446828.app530265.Audio104591.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * These helpers read the persisted status, so they report the last step any instance stored,
     * not whether a service is currently running.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        final PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A file task is marked CANCELLED only while status is not SAVING, so a save's file task is
     * never marked cancelled here; an unfinished expander is cancelled regardless.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (store != null) {
                if (store.isPending() || store.isRunning()) {
                    store.state = TaskState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * This method is invoked asynchronously, on a worker thread
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Each of LOAD, EXPAND and SAVE sets its starting status first, so readStatus reports the
        // work as in progress before any file or resource access begins.
        if (intent != null) {
            final String action = intent.getAction();
            if ("net.mivorio.dev446828.app530265.Audio104591.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename =
                        intent.getStringExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME");
                // When the extra is absent the limit defaults to one day, 86,400,000 ms.
                final long maxAgeMsecs =
                        intent.getLongExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                DateUtils.DAY_IN_MILLIS);

                // An absent or empty filename fails at once without touching storage, as
                // ERROR_LOADING plus the ERROR broadcast.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // A max age of zero or less accepts a stored playlist of any age
                    final Playlist playlist = loadPlaylist(filename, maxAgeMsecs);
                    // Cancellation is checked before the result, so a playlist loaded just before
                    // a CANCEL arrives is discarded and the current playlist stays unchanged.
                    if (cancelled || store != null && store.isCancelled() || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                /*
                 * SUCCESS
                 */
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("net.mivorio.dev446828.app530265.Audio104591.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast is sent so a receiver calling
                        // getCurrentPlaylist already sees the new playlist.
                        setCurrentPlaylist(playlist);
                        broadcastIntent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    } else {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("net.mivorio.dev446828.app530265.Audio104591.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Here status is STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if ("net.mivorio.dev446828.app530265.Audio104591.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Without a current playlist the request ends in ERROR_EXPANDING with neither
                // filename nor playlist id in the broadcast.
                final Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    final String playlistId = playlist.getId();
                    // Each resource id defaults to 0 when its extra is absent and is passed to
                    // getStringArray as given.
                    final int filesId  =
                            intent.getIntExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesId =
                            intent.getIntExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descsId =
                            intent.getIntExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int typesId =
                            intent.getIntExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename =
                            intent.getStringExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test; savePlaylist then rejects it and reports
                    // ERROR_SAVING.
                    final boolean save = !"".equals(filename) &&
                            intent.getBooleanExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    final Playlist expanded;
                    // A cancel that arrived before this point skips resource reading and expansion
                    // entirely.
                    if (cancelled) {
                        expanded = null;
                    } else if (playlist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            this.expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (this.expander != null) {
                                final String[] audioFiles = resources.getStringArray(filesId);
                                final String[] titles  =
                                        resources.getStringArray(titlesId);
                                final String[] descriptions  =
                                        resources.getStringArray(descsId);
                                final String[] trackTypes =
                                        resources.getStringArray(typesId);
                                // The new playlist starts from the current playlist's track index,
                                // play order, repeat mode and playback position, then gets the
                                // tracks from the four resource arrays, taken position by
                                // position.
                                expanded = expander
                                        .setCurrentTrackIndex(playlist.getCurrentIndex())
                                        .setPlayOrder(playlist.getPlayOrder())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setPlaybackPosition(playlist.getPlaybackPosition())
                                        .addTracks(audioFiles, titles, descriptions, trackTypes)
                                        .build();
                            } else {
                                expanded = null;
                            }
                        } else {
                            expanded = null;
                        }
                    } else {
                        expanded = null;
                    }
                    // As with loading, cancellation takes precedence over a built result, which is
                    // then dropped without replacing the current playlist.
                    if (cancelled || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        /*
                         * SUCCESS
                         */
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("net.mivorio.dev446828.app530265.Audio104591.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending so receivers of PLAYLIST_EXPANDED read the
                            // expanded playlist, whose id is the one broadcast.
                            setCurrentPlaylist(expanded);
                            broadcastIntent.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        /*
                         * If save flag set, save the expanded playlist
                         */
                        if (save) {
                            // The save runs after the EXPANDED broadcast, and its own SAVING then
                            // SAVED or ERROR_SAVING status replaces EXPANDED.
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
            } else if ("net.mivorio.dev446828.app530265.Audio104591.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever the static current playlist holds; a null playlist ends in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = getCurrentPlaylist();
                final String filename =
                        intent.getStringExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("net.mivorio.dev446828.app530265.Audio104591.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent joins the queue, so CANCEL reaches a request
     * already running on the worker thread instead of waiting behind it.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("net.mivorio.dev446828.app530265.Audio104591.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The CANCEL intent is still handed to super below and reaches onHandleIntent,
                // which does nothing for it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
