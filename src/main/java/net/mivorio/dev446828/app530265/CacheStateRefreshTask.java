/*
 * Reconciles the cache service's records for the page's playlist off the UI thread, then redraws
 * the list on the UI thread if anything changed. An item's download flag is cleared when the cache
 * may not be used or its file is gone. Queued items are downloaded when that is allowed, and stale
 * playing or streaming marks become stopped. The current item gets playing, streaming or paused
 * from the service. Without a playback service, only the download flags are checked.
 */
package net.mivorio.dev446828.app530265;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask extends AsyncTask {
    /**
     * Must be set before execute(), because the task reads the page's playlist and both services
     * through it.
     */
    Audio99353 audio;

    protected final Object doInBackground(Object[] paramsObj) {
        boolean changed;
        if (audio.playlist != null && audio.audioCacheService != null) {
            // Both network checks are read once per run, so every item is judged against the same
            // answers.
            boolean canUseCache = NetworkUtils.canUseCache();
            boolean canDownload = NetworkUtils.canDownload();
            if (audio.audioService != null) {
                boolean matchesCurrent = audio.playlist.matches(audio.audioService.getPlaylist());
                // When the service plays another playlist, AudioItem.empty() is compared instead.
                // isCurrent is only acted on together with matchesCurrent.
                AudioItem audioItem = matchesCurrent ? audio.audioService.getCurrentItem() : AudioItem.empty();
                int playlistSize = audio.playlist.size();
                changed = false;
                // A cancel ends the loop early. changed keeps what was set so far, but
                // onPostExecute then skips the redraw.
                for (int i = 0; i < playlistSize && !isCancelled(); ++i) {
                    AudioItem playlistItem = audio.playlist.getItem(i);
                    if (playlistItem != null) {
                        String file = playlistItem.getUri();
                        boolean isCurrent = playlistItem.matches(audioItem);
                        if (audio.audioCacheService.hasItem(file)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(file);
                            if (cacheItem.isCached()) {
                                boolean shouldKeep = false;
                                // The download flag survives only if the cache may be used and
                                // the cache file is on disk.
                                if (canUseCache) {
                                    shouldKeep = audio.isCached(file);
                                }
                                if (!shouldKeep) {
                                    audio.audioCacheService.setDownloaded(file, false);
                                    changed = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // When queued downloads may start, a queued downloadable item that is
                            // not a live stream is downloaded. changed is not set for this.
                            if (canDownload && state == CacheState.QUEUED) {
                                if (playlistItem.isCacheable() && !playlistItem.getTrackType().isLiveStream()) {
                                    audio.audioCacheService.downloadAudio(playlistItem.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!matchesCurrent || !isCurrent)) {
                                audio.audioCacheService.setState(file, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This runs even when the cache service has no record for this URI. A
                        // current item that is neither playing nor paused keeps its state and does
                        // not set changed.
                        if (matchesCurrent && isCurrent) {
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setState(file, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    audio.audioCacheService.setState(file, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setState(file, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service, only the download flags are checked. Playing,
                // streaming and queued states are left as they are.
                int playlistSize = audio.playlist.size();
                changed = false;
                for (int i = 0; i < playlistSize && !isCancelled(); ++i) {
                    AudioItem playlistItem = audio.playlist.getItem(i);
                    if (playlistItem != null) {
                        String file = playlistItem.getUri();
                        if (audio.audioCacheService.hasItem(file)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(file);
                            if (cacheItem.isCached()) {
                                boolean shouldKeep = false;
                                if (canUseCache) {
                                    shouldKeep = audio.isCached(file);
                                }
                                if (!shouldKeep) {
                                    audio.audioCacheService.setDownloaded(file, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (audio.playlist != null) {
                AudioCacheService audioCacheService = audio.audioCacheService;
            }
            // Without a playlist or a cache service, nothing is touched and the result is false.
            changed = false;
        }
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object resultObj) {
        Boolean changed = (Boolean) resultObj;
        // A cancelled run or an unchanged result skips notifyDataSetChanged, so the list is not
        // redrawn.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
