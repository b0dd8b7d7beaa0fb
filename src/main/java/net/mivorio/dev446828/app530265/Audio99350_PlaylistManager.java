/*
 * Loads a stored playlist file, expands the current playlist with tracks drawn from string-array
 * resources, and saves playlists back to file, handling one queued Intent at a time on the
 * service's worker thread. The action of each Intent selects its branch, and every outcome is
 * announced by a broadcast carrying a filename, playlist id or status name. A static field holds
 * the playlist that LOAD and EXPAND produce and that EXPAND and SAVE consume, so one of the
 * producers (or setPlaylist) has to run first. Status changes are committed to private
 * SharedPreferences, which the static helpers read from any context. CANCEL is handled in
 * onStartCommand on the main thread by setting flags the worker checks after each step.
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

public class Audio99350_PlaylistManager extends IntentService {
    /**
     * The main thread writes it in onStartCommand and the worker thread reads it, hence volatile.
     * No code here resets it, so it stays true for the life of this instance.
     */
    private volatile boolean cancelled;
    /**
     * The current file reader or writer, replaced by each load and save. Cancellation works by
     * setting its state to CANCELLED.
     */
    private volatile PlaylistFile playlistFile;
    /**
     * Set only by the EXPAND branch and never cleared, so a cancelled expander still affects later
     * LOAD requests in this instance.
     */
    private volatile PlaylistExpander expander;
    /**
     * Mirrors the last status passed to setStatus. Error and NOT_LOADED broadcasts send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static and volatile, shared across instances and kept after the service is destroyed while
     * the process lives. Only a successful LOAD, a successful EXPAND or setPlaylist changes it.
     */
    private static volatile Playlist currentPlaylist;

    // Action names for start-up Intents
    public static final String PLAYLIST_ACTION_CANCEL = "net.mivorio.dev446828.app530265.Audio99350.PlaylistManager.action.CANCEL";
    public static final String PLAYLIST_ACTION_LOAD = "net.mivorio.dev446828.app530265.Audio99350.PlaylistManager.action.LOAD";
    public static final String PLAYLIST_ACTION_EXPAND = "net.mivorio.dev446828.app530265.Audio99350.PlaylistManager.action.EXPAND";
    public static final String PLAYLIST_ACTION_SAVE = "net.mivorio.dev446828.app530265.Audio99350.PlaylistManager.action.SAVE";

    // Extras names for start-up Intents
    public static final String PLAYLIST_EXTRA_FILENAME = "net.mivorio.dev446828.app530265.PlaylistManager.extra.FILENAME";
    /**
     * Taken as a long. When absent, LOAD uses one day, and any value of zero or below disables the
     * staleness test.
     */
    public static final String PLAYLIST_EXTRA_MAX_AGE_MILLISECS = "net.mivorio.dev446828.app530265.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Like the next two extras, it carries a string-array resource id, read with a default of 0.
     */
    public static final String PLAYLIST_EXTRA_FILES_RES_ID = "net.mivorio.dev446828.app530265.PlaylistManager.extra.FILES_RES_ID";
    public static final String PLAYLIST_EXTRA_TITLES_RES_ID = "net.mivorio.dev446828.app530265.PlaylistManager.extra.TITLES_RES_ID";
    public static final String PLAYLIST_EXTRA_DESCRIPTIONS_RES_ID = "net.mivorio.dev446828.app530265.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String PLAYLIST_EXTRA_TRACK_TYPES_RES_ID = "net.mivorio.dev446828.app530265.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Consulted only when the FILENAME extra is not "".
     */
    public static final String PLAYLIST_EXTRA_SAVE_AFTER_EXPANDING = "net.mivorio.dev446828.app530265.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Extras names for broadcasts
    public static final String PLAYLIST_EXTRA_STATUS = "net.mivorio.dev446828.app530265.PlaylistManager.extra.STATUS";
    /**
     * Set on EXPANDED broadcasts, and on EXPAND error broadcasts when a playlist was present.
     */
    public static final String PLAYLIST_EXTRA_PLAYLIST_ID = "net.mivorio.dev446828.app530265.PlaylistManager.extra.PLAYLIST_ID";

    // Broadcast actions sent to receivers
    public static final String PLAYLIST_BROADCAST_LOADED = "net.mivorio.dev446828.app530265.Audio99350.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String PLAYLIST_BROADCAST_EXPANDED = "net.mivorio.dev446828.app530265.Audio99350.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String PLAYLIST_BROADCAST_SAVED = "net.mivorio.dev446828.app530265.Audio99350.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Broadcast when a LOAD with a usable filename ends without a playlist and without
     * cancellation.
     */
    public static final String PLAYLIST_BROADCAST_NOT_LOADED = "net.mivorio.dev446828.app530265.Audio99350.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_BROADCAST_ERROR = "net.mivorio.dev446828.app530265.Audio99350.PlaylistManager.broadcast.ERROR";

    public Audio99350_PlaylistManager() {
        // The name IntentService gives its worker thread.
        super("Audio99350_PlaylistManager");
    }

    /**
     * Returns the playlist last stored by LOAD, EXPAND or setPlaylist. It is null until one of
     * them runs in this process.
     */
    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null on a cancelled or failed read, a stale file or a missing file, and the status
     * distinguishes these cases. Example: with a max age of 3,600,000 ms and a file written
     * 1,800,000 ms ago, the playlist is converted and the status is FRESH.
     */
    private Playlist loadPlaylist(String filename, long maxPlaylistAgeMillis) {
        // Load the saved playlist
        Playlist playlist = null;
        // A new reader per call, kept in the field so onStartCommand can cancel it mid-read.
        playlistFile = new PlaylistFile();

        if (playlistFile != null) {
            try {
                // Sampled before reading, so time spent reading is not counted in the age.
                long nowMillis = System.currentTimeMillis();
                playlistFile.read(this, filename);

                // A cancelled read leaves the status as the caller set it; a failed one sets
                // ERROR_LOADING.
                if (playlistFile.isCancelled() || playlistFile.isFailed()) {
                    playlist = null;
                    if (playlistFile.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
                else {
                    long fileAgeMillis = nowMillis - playlistFile.timestamp;
                    // A timestamp in the future gives a negative age, which is also treated as
                    // stale. A max of 0 or less skips both tests.
                    if (maxPlaylistAgeMillis > 0 && (fileAgeMillis < 0 || fileAgeMillis > maxPlaylistAgeMillis)) {
                        playlist = null;
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // Convert to Playlist
                        playlist = playlistFile.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException fnf) {
                // Handled before the IOException catch below, its superclass, so a missing file
                // maps to NOT_FOUND instead of ERROR_LOADING.
                playlist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                playlist = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Sets the field and then persists the name with commit, which writes synchronously, so
     * another component reading getStatus afterwards sees the update.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // The preferences name and "STATUS" key here have to match those in getStatus.
        SharedPreferences settings = getSharedPreferences("net.mivorio.dev446828.app530265.Audio99350.PlaylistManager", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Lets callers outside the service supply the playlist that EXPAND or SAVE will use.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Gives UNKNOWN when nothing has been stored. valueOf throws IllegalArgumentException if the
     * stored text is not a PlaylistStatus constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = context.getSharedPreferences("net.mivorio.dev446828.app530265.Audio99350.PlaylistManager", MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Uses the persisted status, not the instance field, so it reports the last written status
     * even after the service instance has ended.
     */
    static boolean isExpanding(ContextWrapper context) {
        boolean expanding = false;

        PlaylistStatus status = getStatus(context);
        if (status == PlaylistStatus.EXPANDING) {
            expanding = true;
        }

        return expanding;
    }

    /**
     * True only for LOADING or EXPANDING.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        boolean loadingOrExpanding = false;

        PlaylistStatus status = getStatus(context);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            loadingOrExpanding = true;
        }

        return loadingOrExpanding;
    }

    /**
     * True only for SAVING or EXPANDING.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        boolean isSavingOrExpanding = false;

        PlaylistStatus status = getStatus(context);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            isSavingOrExpanding = true;
        }

        return isSavingOrExpanding;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * When the service is destroyed, it stops tasks that are pending or running. While the status
     * is SAVING, the file task is not touched, so the write can complete.
     */
    @Override
    public void onDestroy() {
        // Tell the PlaylistFile or PlaylistExpander to stop
        if (status != PlaylistStatus.SAVING && playlistFile != null) {
            // Only marks the state. Whether the read actually stops depends on PlaylistFile
            // checking that state.
            if (playlistFile.isPending() || playlistFile.isRunning()) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        // Runs after both tasks have been marked.
        super.onDestroy();
    }

    /**
     * Rejects a null playlist or a null or empty filename. A successful write gives SAVED plus a
     * broadcast with the filename; invalid input or an IOException gives ERROR_SAVING plus an
     * error broadcast. Example: a null playlist with filename "a" broadcasts an error carrying
     * "a".
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean valid = true;

        if (playlist == null || filename == null || "".equals(filename)) {
            valid = false;
        }

        if (valid) {
            // Needed here because EXPAND calls this method without passing through the SAVE
            // branch. It also keeps onDestroy from cancelling the write.
            setStatus(PlaylistStatus.SAVING);

            // Overwrites the field, so a CANCEL now targets this writer.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.write(this, filename);
                    // Reached only if write did not throw.
                    setStatus(PlaylistStatus.SAVED);

                    // Notify onPlaylistSaved receivers
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(PLAYLIST_BROADCAST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(PLAYLIST_EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                    valid = false;
                }
            }
        }

        if (!valid) {
            // Must come before broadcastError, which puts the status field into its extra.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Always includes the status name, and adds the filename and playlist id only when they are
     * non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastError = new Intent();
        broadcastError.setAction(PLAYLIST_BROADCAST_ERROR);
        broadcastError.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the field, so setStatus has to run before this is called.
        broadcastError.putExtra(PLAYLIST_EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastError.putExtra(PLAYLIST_EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastError.putExtra(PLAYLIST_EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastError);
    }

    /**
     * Worker-thread entry point; Intents arrive one at a time and dispatch on the action. A null
     * Intent or an unknown action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (PLAYLIST_ACTION_LOAD.equals(action)) {
                // Persisted before the filename is validated, so LOADING is visible as soon as the
                // request begins.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(PLAYLIST_EXTRA_FILENAME);
                // Default maximum age is one day
                final long maxPlaylistAgeMillis = intent.getLongExtra(PLAYLIST_EXTRA_MAX_AGE_MILLISECS,
                        DateUtils.DAY_IN_MILLIS);

                // A null or "" filename skips the load and ends in ERROR_LOADING with an error
                // broadcast.
                boolean valid = filename != null && !"".equals(filename);
                if (valid) {
                    Playlist playlist = loadPlaylist(filename, maxPlaylistAgeMillis);

                    // Checked after loading. A CANCEL replaces any status loadPlaylist chose,
                    // FRESH included, and the loaded playlist is discarded.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled())) {
                        valid = false;
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                    }

                    // A cancelled expander kept from a previous EXPAND in this instance also makes
                    // the load count as cancelled.
                    if (valid && expander != null && expander.isCancelled()) {
                        valid = false;
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                    }

                    if (valid) {
                        if (playlist != null) {
                            // Notify onPlaylistLoaded receivers
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(PLAYLIST_BROADCAST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The load path's only update of the shared playlist, made before
                                // the broadcast is sent.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(PLAYLIST_EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            // A valid request that produced no playlist reports NOT_LOADED. The
                            // status extra says why: STALE, NOT_FOUND or ERROR_LOADING.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(PLAYLIST_BROADCAST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(PLAYLIST_EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(PLAYLIST_EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

                // Reports the empty-filename case and both cancelled cases, using whatever status
                // was set above.
                if (!valid) {
                    broadcastError(filename, null);
                }
            }
            else if (PLAYLIST_ACTION_EXPAND.equals(action)) {
                // EXPANDING is persisted before any check, so the status helpers report it during
                // the build.
                setStatus(PlaylistStatus.EXPANDING);
                String playlistId = null;
                // A snapshot of the shared playlist. With none, the else branch below sets
                // ERROR_EXPANDING and broadcasts an error with no filename or id.
                Playlist playlist = currentPlaylist;
                Playlist expandedPlaylist = null;

                if (playlist != null) {
                    playlistId = playlist.getId();

                    // Each of these must be a string-array resource id; a missing extra reads as
                    // 0.
                    final int fileNamesResId = intent.getIntExtra(PLAYLIST_EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(PLAYLIST_EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(PLAYLIST_EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(PLAYLIST_EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(PLAYLIST_EXTRA_FILENAME);

                    boolean saveAfterExpanding = false;
                    // A null filename passes this test too, so saving may be requested and then
                    // refused by savePlaylist with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(
                                PLAYLIST_EXTRA_SAVE_AFTER_EXPANDING,
                                false);
                    }

                    if (cancelled) {
                        // Reported as CANCELLED_EXPANDING below.
                    }
                    else if (playlist != null) {
                        // Use Playlist to create new expanded Playlist
                        Resources resources = getResources();
                        if (resources != null) {
                            // Kept in the field before building, so a CANCEL arriving during the
                            // build can cancel it.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] fileNames = resources.getStringArray(fileNamesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Keeps the old playlist's track index, play order, repeat mode
                                // and playback position, and adds tracks from four parallel
                                // arrays. The id and name are passed to the constructor.
                                expandedPlaylist = expander
                                        .setCurrentTrackIndex(playlist.getCurrentIndex())
                                        .setPlayOrder(playlist.getPlayOrder())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setPlaybackPosition(playlist.getPlaybackPosition())
                                        .addTracks(fileNames, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // A cancellation wins even if the build completed. The result is
                    // CANCELLED_EXPANDING, and the shared playlist is not replaced.
                    if (cancelled || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Notify onPlaylistExpanded receivers
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(PLAYLIST_BROADCAST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Updated before sending, so receivers calling getPlaylist get the
                            // expanded version.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(PLAYLIST_EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Saving runs on the same worker thread after the EXPANDED broadcast,
                        // ending in SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        // Reached when build returned null or no resources were available.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (PLAYLIST_ACTION_SAVE.equals(action)) {
                // SAVING is persisted first; savePlaylist then sets SAVING again or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // Uses the shared playlist as it is right now. A null value leads to ERROR_SAVING.
                Playlist playlistToSave = currentPlaylist;
                String filename = intent.getStringExtra(PLAYLIST_EXTRA_FILENAME);
                savePlaylist(playlistToSave, filename);
            }
            else if (PLAYLIST_ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the Intent is queued, so a CANCEL acts immediately instead of
     * waiting for the current job to finish.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (PLAYLIST_ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (playlistFile != null) {
                    // Setting the state directly marks either a read or a write as cancelled.
                    playlistFile.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Requests a stop, which leads to onDestroy cancelling any task still pending or
                // running.
                stopSelf();
            }
        }

        // Every Intent is still queued for onHandleIntent, where CANCEL is a no-op.
        return super.onStartCommand(intent, flags, startId);
    }
}
