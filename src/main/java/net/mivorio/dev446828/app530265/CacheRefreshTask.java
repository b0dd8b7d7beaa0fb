/*
 * Background pass over the Audio104511 playlist that reconciles AudioCacheService entries with
 * network conditions and the service's playback. It returns true when any entry was written, and
 * onPostExecute then refreshes the list adapter unless the task was cancelled. The audio field
 * must be set before execute, since the constructor leaves it null and every step reads it. With
 * an AudioService it also starts queued downloads and sets playback states; without one it only
 * revokes cached flags.
 */
package net.mivorio.dev446828.app530265;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask<Void, Void, Boolean> {
    Audio104511 audio;

    CacheRefreshTask() {
        super();
    }

    protected final Boolean doInBackground(Void... params) {
        boolean dirty = false;
        // With no playlist or no cache service the task returns false and the adapter is left
        // alone.
        if (audio.playlist != null && audio.audioCacheService != null) {
            // Both network checks are read once per run, so a change during the loop takes effect
            // only on the next run.
            boolean cacheUsable = NetworkUtils.canUseCache();
            boolean downloadAllowed = NetworkUtils.canDownload();
            if (audio.audioService != null) {
                boolean isPlaylist = audio.playlist.matches(audio.audioService.getPlaylist());
                // When the service holds a different playlist, AudioItem.empty() is compared
                // instead, so no entry counts as current.
                final AudioItem playing = isPlaylist ? audio.audioService.getCurrentItem() : AudioItem.empty();
                final int count = audio.playlist.size();
                for (int i = 0; i < count; i++) {
                    // Checked before each item, so a cancelled run stops early with whatever it
                    // has already written.
                    if (isCancelled())
                        break;

                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        final String fileName = item.getUri();
                        boolean isCurrent = item.matches(playing);
                        if (audio.audioCacheService.hasItem(fileName)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(fileName);
                            // A cached entry is switched off when the cache can't be used or the
                            // per-file check fails.
                            if (cacheItem.isCached()) {
                                boolean allowed = cacheUsable && audio.isCached(fileName);
                                if (!allowed) {
                                    audio.audioCacheService.setDownloaded(fileName, false);
                                    dirty = true;
                                }
                            }
                            CacheState cacheState = cacheItem.getState();
                            // Queued entries start only on Wi-Fi and only for downloadable items
                            // that are not live streams. Otherwise they stay queued.
                            if (downloadAllowed && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    audio.audioCacheService.downloadAudio(item.getUri(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                if (!isPlaylist || !isCurrent) {
                                    audio.audioCacheService.setState(fileName, CacheState.STOPPED);
                                    dirty = true;
                                }
                            }
                        }

                        // Runs after that reset, so the current item ends as STREAMING, PLAYING or
                        // PAUSED; when the service is neither playing nor paused its state is left
                        // as it was.
                        if (isPlaylist) {
                            if (isCurrent) {
                                if (audio.audioService.isPlaying()) {
                                    if (audio.audioService.isStreaming()) {
                                        audio.audioCacheService.setState(fileName, CacheState.STREAMING);
                                        dirty = true;
                                    } else {
                                        audio.audioCacheService.setState(fileName, CacheState.PLAYING);
                                        dirty = true;
                                    }
                                } else if (audio.audioService.isPaused()) {
                                    audio.audioCacheService.setState(fileName, CacheState.PAUSED);
                                    dirty = true;
                                }
                            }
                        }
                    }
                }
            } else {
                // Without an AudioService only cached flags are revoked; states and downloads are
                // not touched.
                final int count = audio.playlist.size();
                for (int i = 0; i < count; i++) {
                    if (isCancelled())
                        break;

                    AudioItem item = audio.playlist.getItem(i);
                    if (item != null) {
                        final String fileName = item.getUri();
                        if (audio.audioCacheService.hasItem(fileName)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(fileName);
                            if (cacheItem.isCached()) {
                                boolean isInvalid = !cacheUsable || !audio.isCached(fileName);
                                if (isInvalid) {
                                    audio.audioCacheService.setDownloaded(fileName, false);
                                    dirty = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // dirty is true once any setState or setDownloaded call ran, even if the written value
        // equals the old one.
        return new Boolean(dirty);
    }

    protected final void onCancelled() {
    }

    /**
     * Runs on the main thread; a false result or a cancelled task leaves the list as it is, and a
     * missing adapter is skipped.
     */
    protected final void onPostExecute(Boolean result) {
        if (!isCancelled()) {
            if (result) {
                BaseAdapter baseAdapter = (BaseAdapter) audio.getListAdapter();
                if (baseAdapter != null)
                    baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
