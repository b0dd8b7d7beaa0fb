/*
 * Runs on AsyncTask's worker thread: it resolves "/7.html" against the stream URL, reads roughly 8
 * KB of the answer at most, strips the HTML tags and parses the seven comma fields into a
 * LoadResult. Every failure path stores a code in error and returns LoadResult.empty().
 * onPostExecute then reports that code before the result, on the main thread. Cancelling clears
 * the listener, so a cancelled task reports nothing.
 */
package net.mivorio.dev446828.app530265;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads a live station's status page (Shoutcast's /7.html beside the stream: "listeners, status,
 * peak, max, unique, bitrate, song title") in the background and reports it to the listener unless
 * cancelled. After an error the listener gets the error, then LoadResult.empty().
 */
final class MetadataLoadTask extends AsyncTask<String, Void, LoadResult> implements TrackInfoLoadTask {

    /**
     * The station has no status page at that address. Recorded by the pages, which then stop asking.
     */
    static final int ERROR_NO_STATUS_PAGE = -1;
    /**
     * The station could not be reached; it may answer later.
     */
    static final int ERROR_CONNECTION = -2;
    /**
     * The page is not a status page. Recorded by the pages, like ERROR_NO_STATUS_PAGE.
     */
    static final int ERROR_BAD_PAGE = -3;

    private static final String STATUS_PAGE = "/7.html";
    private static final int TIMEOUT_MILLIS = 10000;
    private static final int MAX_PAGE_BYTES = 8192;

    private TrackListener listener;
    private String url;
    /**
     * Zero means success; the value is written in doInBackground and read back in onPostExecute.
     */
    private int error;

    MetadataLoadTask(TrackListener listener) {
        this.listener = listener;
    }

    @Override
    protected final LoadResult doInBackground(String... urls) {
        // Only the first URL passed to execute is used, and the same string is what onError
        // reports.
        url = urls[0];
        String page;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(NetworkUtils2.resolveUrl(STATUS_PAGE, url)).openConnection();
            // A Shoutcast server sends the stream itself to anything but a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    error = ERROR_NO_STATUS_PAGE;
                    return LoadResult.empty();
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int n;
                // A status page is short; a server that sends audio instead is read no further.
                while (body.size() < MAX_PAGE_BYTES && (n = in.read(buffer)) != -1 && !isCancelled()) {
                    body.write(buffer, 0, n);
                }
                // ISO-8859-1 maps every byte to one character, so decoding a truncated or binary
                // body never fails.
                page = body.toString("ISO-8859-1");
            } finally {
                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            // resolveUrl gives "" for an address that is no URL.
            error = ERROR_NO_STATUS_PAGE;
            return LoadResult.empty();
        } catch (IOException e) {
            error = ERROR_CONNECTION;
            return LoadResult.empty();
        }
        // The song title comes last and may hold commas of its own.
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        try {
            return new LoadResult(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
        } catch (RuntimeException e) {
            error = ERROR_BAD_PAGE;
            return LoadResult.empty();
        }
    }

    @Override
    protected final void onCancelled() {
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(LoadResult result) {
        if (!isCancelled() && listener != null) {
            if (error != 0) {
                listener.onError(url, error);
            }
            listener.onLoaded(result);
        }
    }
}
