/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast whose action names the result. The playlist that a load
 * or expand produces is kept in a static field, so it can be shared through currentPlaylist() and
 * setCurrentPlaylist() between requests and with other classes. Every status change goes through
 * setStatus, which also writes it under key "STATUS" in a private SharedPreferences file, so the
 * static helpers such as isLoadingOrExpanding can report progress from any ContextWrapper without
 * a service instance. A CANCEL intent is acted on in onStartCommand by setting a volatile flag and
 * cancelling the current file task or expander, and onHandleIntent checks those after the work to
 * choose a cancelled outcome. An EXPAND request needs a playlist already set by a LOAD, and it can
 * chain into a save when a filename and SAVE_AFTER_EXPANDING are given.
 */
package net.mivorio.dev446828.app530265;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Audio99362_PlaylistManager is an {@link IntentService} subclass for handling Playlist load, expand and save
 * requests in a background thread.
 */
public class Audio99362_PlaylistManager extends IntentService {

    /**
     * Static, so the playlist outlives a single intent and a single service instance for as long
     * as the process lives; volatile because the worker thread writes it while other threads may
     * read it.
     */
    private static volatile Playlist currentPlaylist;
    /**
     * The most recent read or write task; kept in a field so onStartCommand and onDestroy, running
     * off the worker thread, can mark it CANCELLED. Each load and each save replaces it.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * The expander built by the last EXPAND request, kept so a cancel arriving mid-build can reach
     * it.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL in onStartCommand and not cleared anywhere in this class, so once set,
     * every later LOAD or EXPAND handled by this instance ends in a cancelled status.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status, read by broadcastError and onDestroy; other components
     * see the copy that setStatus persists.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio99362_PlaylistManager() {
        // The string names the worker thread that IntentService creates.
        super("Audio99362_PlaylistManager");
    }

    static Playlist currentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null unless the file loaded and is fresh. The status left behind tells why: STALE,
     * NOT_FOUND or ERROR_LOADING (also when the file task failed), or unchanged when it was
     * cancelled.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
        Playlist loadedPlaylist = null;
        // A fresh task per load, so a cancel marks the read now in progress rather than an earlier
        // one.
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {
            try {
                // The clock is read before the file, and the age check below measures the saved
                // timestamp against this value.
                final long now = System.currentTimeMillis();
                playlistFile.read(this, filename);
                // A cancelled read sets no status here and keeps LOADING; onHandleIntent detects
                // the cancel itself and writes CANCELLED_LOADING.
                if (playlistFile.isCancelled() || playlistFile.isFailed()) {
                    // No playlist loaded
                    if (playlistFile.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else if (maxAgeMilliSecs > 0 && (now - playlistFile.timestamp < 0 || now - playlistFile.timestamp > maxAgeMilliSecs)) {
                    // Saved playlist is too old
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // Reached when the read neither failed nor was cancelled and the age check
                    // passed: a maxAgeMilliSecs of zero or less turns the check off, and a
                    // timestamp later than now counts as stale. With the one-day default of
                    // 86,400,000 ms, a file saved 90,000,000 ms ago gives STALE, one saved
                    // 3,600,000 ms ago loads as FRESH.
                    loadedPlaylist = playlistFile.toPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException fnf) {
                // This catch must stay above the IOException one, because FileNotFoundException is
                // a subclass and would otherwise be swallowed as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Reads the status that setStatus persisted, using the same preferences name and key; it
     * returns UNKNOWN when the preferences are null or hold no entry. PlaylistStatus.valueOf
     * throws IllegalArgumentException if the stored text names no constant.
     */
    static PlaylistStatus readStatus(android.content.ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final android.content.SharedPreferences sharedPreferences =
                contextWrapper.getSharedPreferences("net.mivorio.dev446828.app530265.Audio99362.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    private void broadcastError(final String filename,
                                final String playlistId) {
        // Carries the current status field, so callers set the error status first; the filename
        // and playlist id extras are added only when non-null, and receivers must treat them as
        // optional.
        final Intent broadcastError = new Intent();
        broadcastError.setAction("net.mivorio.dev446828.app530265.Audio99362.PlaylistManager.broadcast.ERROR");
        broadcastError.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastError.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastError.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastError.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastError);
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        // Called after a successful load or expand, before the success broadcast is sent.
        currentPlaylist = playlist;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean success = false;
        // A null playlist, a null filename or an empty filename skips the write and falls through
        // to ERROR_SAVING below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Set here as well as by the SAVE action, because the expand path calls this method
            // directly and would otherwise leave EXPANDED persisted during the write.
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.write(this, filename);
                    // Persisted before the broadcast, so a receiver that calls readStatus sees
                    // SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    final Intent broadcastSaved = new Intent();
                    broadcastSaved.setAction("net.mivorio.dev446828.app530265.Audio99362.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastSaved.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastSaved.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastSaved);
                    success = true;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            } else {
                return;
            }
        }
        // Reached on rejected input or an IOException from the write; with a null filename the
        // error broadcast has no FILENAME extra.
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void setStatus(final PlaylistStatus newStatus) {
        // The field is updated first so broadcastError, called right after, reads the new value.
        status = newStatus;
        final android.content.SharedPreferences sharedPreferences =
                getSharedPreferences("net.mivorio.dev446828.app530265.Audio99362.PlaylistManager", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit() writes synchronously on the worker thread, so the new status is on disk
                // before the next broadcast goes out.
                editor.commit();
            }
        }
    }

    static boolean isExpanding(android.content.ContextWrapper contextWrapper) {
        // Based only on the persisted status, so it reflects the last setStatus call of any
        // instance of this service.
        return Audio99362_PlaylistManager.readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(android.content.ContextWrapper contextWrapper) {
        final PlaylistStatus status = Audio99362_PlaylistManager.readStatus(contextWrapper);
        // True while a LOAD or EXPAND request is in progress, since both set their status before
        // starting the work.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(android.content.ContextWrapper contextWrapper) {
        final PlaylistStatus status = Audio99362_PlaylistManager.readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; only a read task still running or pending is
        // marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        // Unlike the file task, the expander is cancelled whatever the status.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handle Intents in a background thread.
     *
     * @param intent the request to process
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService delivers intents one at a time here, so a load, expand and save never
        // overlap; a null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            // Process the different actions...
            if ("net.mivorio.dev446828.app530265.Audio99362.PlaylistManager.action.LOAD".equals(action)) {
                // Persisted before the read so isLoadingOrExpanding reports the load while it
                // runs.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME");
                // Without the extra, a saved playlist older than one day counts as stale.
                final long maxAgeMilliSecs = intent.getLongExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        DateUtils.DAY_IN_MILLIS);
                if (filename != null && !"".equals(filename)) {
                    final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation is checked before the result, so a playlist read just before a
                    // cancel is dropped and the shared playlist stays as it was.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            final Intent broadcastLoaded = new Intent();
                            broadcastLoaded.setAction("net.mivorio.dev446828.app530265.Audio99362.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast so a receiver can fetch the loaded
                            // playlist through currentPlaylist().
                            Audio99362_PlaylistManager.setCurrentPlaylist(loadedPlaylist);
                            broadcastLoaded.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastLoaded);
                        }
                    } else {
                        final Intent broadcastNotLoaded = new Intent();
                        broadcastNotLoaded.setAction("net.mivorio.dev446828.app530265.Audio99362.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status extra tells receivers why nothing loaded: STALE, NOT_FOUND or
                        // ERROR_LOADING, as left by loadPlaylist.
                        broadcastNotLoaded.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.STATUS", status.name());
                        broadcastNotLoaded.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastNotLoaded);
                    }
                } else {
                    // A null or empty filename ends the request without touching the file system.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("net.mivorio.dev446828.app530265.Audio99362.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion builds on the shared playlist, so a LOAD or setCurrentPlaylist must
                // come first; with none the request ends in ERROR_EXPANDING with no id extras.
                final Playlist currentPlaylist = Audio99362_PlaylistManager.currentPlaylist();
                if (currentPlaylist != null) {
                    final String playlistId = currentPlaylist.getId();
                    // All four resource ids default to 0 when absent; getStringArray throws
                    // Resources.NotFoundException for an id that names no resource, so callers
                    // must pass each of them.
                    final int filesResId = intent.getIntExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME");
                    // A null filename passes the empty-string test, so with SAVE_AFTER_EXPANDING
                    // true and no FILENAME extra, savePlaylist still runs, rejects the null and
                    // reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false);
                    final Playlist expanded;
                    if (cancelled) {
                        expanded = null;
                    } else if (currentPlaylist != null) {
                        final android.content.res.Resources resources = getResources();
                        if (resources != null) {
                            // The expander starts from the current playlist's id and name, copies
                            // its track index, play order, repeat mode and playback position, then
                            // appends the tracks read from the four arrays.
                            expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                            if (expander != null) {
                                final String[] files =
                                        resources.getStringArray(filesResId);
                                final String[] titles =
                                        resources.getStringArray(titlesResId);
                                final String[] descriptions =
                                        resources.getStringArray(descriptionsResId);
                                final String[] trackTypes =
                                        resources.getStringArray(trackTypesResId);
                                expanded = expander.setCurrentTrackIndex(currentPlaylist.getCurrentIndex())
                                        .setPlayOrder(currentPlaylist.getPlayOrder())
                                        .setRepeatMode(currentPlaylist.getRepeatMode())
                                        .setPlaybackPosition(currentPlaylist.getPlaybackPosition())
                                        .addTracks(files, titles, descriptions, trackTypes)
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
                    // Checked after the build, so a cancel that arrives while building discards
                    // the result even when build returned a playlist.
                    if (cancelled || expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {
                            final Intent broadcastExpanded = new Intent();
                            broadcastExpanded.setAction("net.mivorio.dev446828.app530265.Audio99362.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast, which carries
                            // the id of the expanded playlist.
                            Audio99362_PlaylistManager.setCurrentPlaylist(expanded);
                            broadcastExpanded.putExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                            sendBroadcast(broadcastExpanded);
                        }
                        // The save follows the EXPANDED broadcast, so the persisted status moves
                        // on to SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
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
            } else if ("net.mivorio.dev446828.app530265.Audio99362.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is shared at the moment; the cancelled flag is not
                // consulted on this path.
                final Playlist playlist = Audio99362_PlaylistManager.currentPlaylist();
                final String filename = intent.getStringExtra("net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("net.mivorio.dev446828.app530265.Audio99362.PlaylistManager.action.CANCEL".equals(action)) {
                // Ignore
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread as each intent arrives, ahead of the queue, which is what lets a
        // cancel reach work the worker thread is still doing.
        if (intent != null) {
            final String action = intent.getAction();
            // Process the cancel action as soon as it arrives...
            if ("net.mivorio.dev446828.app530265.Audio99362.PlaylistManager.action.CANCEL".equals(action)) {
                // Set before the tasks are cancelled, so onHandleIntent sees a cancel even if no
                // task exists yet.
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the service to stop; onDestroy then cancels any task still running or
                // pending.
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is handed to IntentService and queued for onHandleIntent,
        // where CANCEL does nothing more.
        return super.onStartCommand(intent, flags, startId);
    }
}
