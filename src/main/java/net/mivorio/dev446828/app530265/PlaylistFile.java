/*
 * Saves and restores one playlist, with its tracks, position order, play order, repeat mode,
 * player state, current index and playback position, as one UTF-8 JSON object in an app-private
 * file. A reader is built empty: read() fills playlist and timestamp, and toPlaylist() then
 * returns the result. A writer is built with the playlist, and write() serializes it with the
 * current time. Both move state from PENDING through RUNNING to FINISHED or FAILED. finish() never
 * overwrites CANCELLED, so a cancel made from another thread sticks.
 */
package net.mivorio.dev446828.app530265;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Reads and writes a playlist as JSON in the app's private files, stamped with the time it was
 * written. The managers read and write on their worker thread and may cancel a read from the
 * main thread by setting state to CANCELLED.
 */
final class PlaylistFile {
    /**
     * Written by the worker and by a cancelling thread; volatile so each sees the other's change
     * without locking.
     */
    volatile TaskState state = TaskState.PENDING;
    /** When the file last read was written, in milliseconds since the epoch. */
    long timestamp;
    /**
     * Set by the constructor for writing, or in read() only after a complete successful parse; a
     * failed or cancelled read leaves it as it was.
     */
    private Playlist playlist;

    /** For reading. */
    PlaylistFile() {
    }

    /** For writing the given playlist. */
    PlaylistFile(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Throws FileNotFoundException when there is no such file. A file that is no playlist fails
     * the task without an exception; a cancelled read stops where it is.
     */
    void read(Context context, String filename) throws IOException {
        // A task cancelled before it starts never opens the file.
        if (state == TaskState.CANCELLED) {
            return;
        }
        state = TaskState.RUNNING;
        StringBuilder text = new StringBuilder();
        // openFileInput throws before the try, so a missing file leaves state RUNNING and there is
        // nothing to close.
        Reader in = new InputStreamReader(context.openFileInput(filename), "UTF-8");
        try {
            char[] buffer = new char[4096];
            // The cancel flag is checked before each 4096-char chunk, so a cancel takes effect
            // within one chunk; the loop also ends when read returns 0 or -1.
            for (int n; state != TaskState.CANCELLED && (n = in.read(buffer)) > 0; ) {
                text.append(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // A cancel during reading skips parsing, so playlist and timestamp keep their old values.
        if (state == TaskState.CANCELLED) {
            return;
        }
        try {
            // A missing key, a wrong type or an unknown enum name throws JSONException or
            // IllegalArgumentException, and the whole file counts as failed; no partly filled
            // playlist is kept.
            JSONObject json = new JSONObject(text.toString());
            JSONArray items = json.getJSONArray("tracks");
            ArrayList<AudioItem> tracks = new ArrayList<AudioItem>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject track = items.getJSONObject(i);
                tracks.add(new AudioItem(track.getString("uri"), track.getString("title"), track.getString("description"),
                        TrackType.valueOf(track.getString("type")), track.getString("artist"), track.getString("album"),
                        track.getString("year")));
            }
            Playlist loaded = new Playlist(json.getString("id"), json.getString("name"), tracks);
            loaded.owner = json.getString("owner");
            loaded.source = PlaylistSource.valueOf(json.getString("source"));
            JSONArray order = json.getJSONArray("order");
            // Copies as many entries as loaded.order already holds after construction. For
            // example, with 3 slots and a stored array of 2, getInt(2) throws and the read fails;
            // extra stored entries are ignored.
            for (int i = 0; i < loaded.order.length; i++) {
                loaded.order[i] = order.getInt(i);
            }
            loaded.playOrder = PlayOrder.valueOf(json.getString("playOrder"));
            loaded.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
            loaded.playerState = PlaybackState.valueOf(json.getString("playerState"));
            loaded.currentIndex = json.getInt("currentIndex");
            loaded.playbackPosition = json.getInt("playbackPosition");
            // Set only on success, together with playlist.
            timestamp = json.getLong("timestamp");
            playlist = loaded;
            finish(TaskState.FINISHED);
        } catch (JSONException | IllegalArgumentException e) {
            finish(TaskState.FAILED);
        }
    }

    /** The playlist read. */
    Playlist toPlaylist(Context context) {
        return playlist;
    }

    /** Writes the playlist given to the constructor, stamped with the current time. */
    void write(Context context, String filename) throws IOException {
        // Unlike read(), write does not check for an earlier cancel: it always runs and first sets
        // RUNNING.
        state = TaskState.RUNNING;
        JSONObject json = new JSONObject();
        try {
            JSONArray tracks = new JSONArray();
            for (AudioItem item : playlist.tracks) {
                tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("type", item.getTrackType().name())
                        .put("artist", item.getArtist()).put("album", item.getAlbum())
                        .put("year", item.getYear()));
            }
            JSONArray order = new JSONArray();
            for (int position : playlist.order) {
                order.put(position);
            }
            // Enums are stored by name(), matching the valueOf calls in read(); renaming a
            // constant makes older files fail to read.
            json.put("timestamp", System.currentTimeMillis()).put("id", playlist.id).put("name", playlist.name)
                    .put("owner", playlist.owner).put("source", playlist.source.name()).put("order", order)
                    .put("playOrder", playlist.playOrder.name()).put("repeatMode", playlist.repeatMode.name())
                    .put("playerState", playlist.playerState.name()).put("currentIndex", playlist.currentIndex)
                    .put("playbackPosition", playlist.playbackPosition).put("tracks", tracks);
        } catch (JSONException e) {
            // A JSON build error surfaces as an IOException before the file is opened, so an
            // existing file is left untouched.
            throw new IOException(e);
        }
        // MODE_PRIVATE replaces the file's whole contents. An exception during out.write leaves a
        // partial file, which a later read() fails to parse.
        Writer out = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE), "UTF-8");
        try {
            out.write(json.toString());
        } finally {
            out.close();
        }
        finish(TaskState.FINISHED);
    }

    /**
     * Keeps CANCELLED final, so a task cancelled mid-work ends CANCELLED rather than FINISHED or
     * FAILED.
     */
    private void finish(TaskState end) {
        if (state != TaskState.CANCELLED) {
            state = end;
        }
    }

    /**
     * Each check reads the volatile state once, so the state may change right after the answer is
     * returned.
     */
    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isFailed() {
        return state == TaskState.FAILED;
    }
}
