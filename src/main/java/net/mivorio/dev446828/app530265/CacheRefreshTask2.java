/*
 * Reconciles a playlist's cache entries with storage and with the playback service on a background
 * thread, then redraws the list if anything changed. doInBackground walks the playlist once and
 * clears the downloaded flag of entries whose file can no longer be read. When a playback service
 * is present it also requeues queued downloads, resets stale PLAYING or STREAMING marks to STOPPED
 * and writes the current item's live state. Its boolean result reaches onPostExecute, which calls
 * notifyDataSetChanged on the list adapter, so the audio field must be set before execute is
 * called.
 */
package net.mivorio.dev446828.app530265;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask<Void, Void, Boolean> {
    /**
     * Read on the worker thread during doInBackground and on the UI thread in onPostExecute.
     */
    Audio104591 audio;

    protected Boolean doInBackground(Void... voids) {
        boolean changed = false;
        // Without a playlist or a cache service nothing is checked and false is returned.
        if (audio.playlist != null && audio.cacheService != null) {
            // Both storage checks are made once, so every item in one pass is judged by the same
            // answers.
            boolean storageReadable = NetworkUtils.canUseCache();
            boolean storageWritable = NetworkUtils.canDownload();
            if (audio.audioService != null) {
                // currentItem only matters when samePlaylist is true, because every later use of
                // isCurrent is paired with samePlaylist.
                boolean samePlaylist = audio.playlist.matches(audio.audioService.getPlaylist());
                AudioItem currentItem = samePlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int count = audio.playlist.size();
                boolean updated = false;

                // Checking isCancelled on each iteration lets cancel() cut a long scan short.
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem item = audio.playlist.getItem(i);
                    // Null slots in the playlist are skipped.
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = item.matches(currentItem);
                        // Items without a cache entry skip these fixes, but the current item still
                        // gets its playback state written below.
                        if (audio.cacheService.hasItem(url)) {
                            CacheItem cacheItem = audio.cacheService.getItem(url);
                            // A downloaded entry only counts while storage is readable and its file still exists
                            if (cacheItem.isCached() && !(storageReadable && Audio104591.cacheFileExists(audio, url))) {
                                audio.cacheService.setDownloaded(url, false);
                                updated = true;
                            }

                            CacheState state = cacheItem.getState();
                            // Queued entries are requeued only when downloads may start and the
                            // item is cacheable and not a live stream. Requeuing does not count as a
                            // change.
                            if (storageWritable && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    audio.cacheService.downloadAudio(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A PLAYING or STREAMING mark stays only on the service's current
                                // item in this same playlist. After the user switches playlists,
                                // for example, every such mark becomes STOPPED.
                                if (!samePlaylist || !isCurrent) {
                                    audio.cacheService.setState(url, CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        }

                        // The current item's state is rewritten from the service on every pass, so
                        // updated becomes true whenever the item is playing or paused, even if its
                        // state was already the same.
                        if (samePlaylist && isCurrent) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.cacheService.setState(url, CacheState.STREAMING);
                                } else {
                                    audio.cacheService.setState(url, CacheState.PLAYING);
                                }

                                updated = true;
                            } else if (audio.audioService.isPaused()) {
                                audio.cacheService.setState(url, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }

                changed = updated;
            } else {
                // Without a playback service only the storage check runs, and playback states are
                // left as they are.
                int count = audio.playlist.size();
                boolean updated = false;

                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (audio.cacheService.hasItem(url)) {
                            CacheItem cacheItem = audio.cacheService.getItem(url);
                            if (cacheItem.isCached() && !(storageReadable && Audio104591.cacheFileExists(audio, url))) {
                                audio.cacheService.setDownloaded(url, false);
                                updated = true;
                            }
                        }
                    }
                }

                changed = updated;
            }
        }

        return changed;
    }

    protected void onCancelled() {
    }

    protected void onPostExecute(Boolean changed) {
        // AsyncTask runs this on the UI thread. A false result or a cancelled task leaves the list
        // untouched, and the cast assumes the list adapter is a BaseAdapter.
        if (!this.isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }
}
