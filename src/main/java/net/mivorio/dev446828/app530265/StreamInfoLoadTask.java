/*
 * Looks up a URL's tags through MediaMetadataRetriever. doInBackground runs off the main thread
 * and returns a TrackInfo, and onPostExecute hands it to the listener's onTrackInfo on the main
 * thread. cancel, from TrackInfoLoadTask, drops the listener through onCancelled.
 */
package net.mivorio.dev446828.app530265;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track at a URL in the background, as MetadataTask does for an asset, and
 * reports them to the listener unless cancelled. Any failure yields TrackInfo.empty().
 */
final class StreamInfoLoadTask extends AsyncTask<String, Void, TrackInfo> implements TrackInfoLoadTask {

    /**
     * Not final, because onCancelled sets it to null so that a cancelled task holds no listener.
     */
    private TrackInfoListener listener;

    StreamInfoLoadTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected final TrackInfo doInBackground(String... urls) {
        MediaMetadataRetriever metadata = new MediaMetadataRetriever();
        try {
            // Only urls[0] is read, with an empty header map; any further URLs are ignored.
            metadata.setDataSource(urls[0], new HashMap<String, String>());
            return MetadataTask.readTags(metadata);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return TrackInfo.empty();
        } finally {
            // release runs on both paths, after the tags or the empty fallback have been computed.
            try {
                metadata.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(TrackInfo info) {
        // A cancelled task or a cleared listener means nothing is reported.
        if (!isCancelled() && listener != null) {
            listener.onTrackInfo(info);
        }
    }
}
