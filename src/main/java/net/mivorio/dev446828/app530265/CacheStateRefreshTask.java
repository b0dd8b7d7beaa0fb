package net.mivorio.dev446828.app530265;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the cache entries of the shown playlist in line with the download settings and the
 * service's playback state. The result tells whether anything changed.
 */
final class CacheStateRefreshTask extends AsyncTask {
    Audio99353 audio;

    protected final Object doInBackground(Object[] paramsObj) {
        boolean changed;
        // Without a playlist or a cache service the result is false and nothing is touched.
        if (audio.playlist != null && audio.audioCacheService != null) {
            boolean downloadInBackground = NetworkUtils.isDownloadAllowed();
            boolean allowWiFiStreaming = NetworkUtils.isWifiStreamingAllowed();
            if (audio.audioService != null) {
                // If the service plays a different playlist, an empty item stands in so that no
                // entry is current.
                boolean matchesCurrent = audio.playlist.isSameAs(audio.audioService.getPlaylist());
                AudioItem audioItem = matchesCurrent ? audio.audioService.getCurrentItem() : AudioItem.createEmpty();
                int playlistSize = audio.playlist.size();
                changed = false;
                // Leaves the loop once cancelled; entries already handled keep their new state.
                for (int i = 0; i < playlistSize && !isCancelled(); ++i) {
                    AudioItem playlistItem = audio.playlist.get(i);
                    if (playlistItem != null) {
                        String file = playlistItem.getFile();
                        boolean isCurrent = playlistItem.matches(audioItem);
                        if (audio.audioCacheService.contains(file)) {
                            CacheItem cacheItem = audio.audioCacheService.get(file);
                            if (cacheItem.isDownloading()) {
                                boolean shouldKeep = false;
                                // The download flag survives only if background download is
                                // allowed and access$3400 returns true.
                                if (downloadInBackground) {
                                    shouldKeep = Audio99353.access$3400(audio, file);
                                }
                                if (!shouldKeep) {
                                    audio.audioCacheService.setDownloading(file, false);
                                    changed = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // With Wi-Fi streaming allowed, a queued downloadable item with no
                            // local file is unqueued. changed is not set for this.
                            if (allowWiFiStreaming && state == CacheState.QUEUED) {
                                if (playlistItem.isDownloadable() && !playlistItem.getLocation().exists()) {
                                    audio.audioCacheService.setQueued(playlistItem.getFile(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!matchesCurrent || !isCurrent)) {
                                // Any playing or streaming mark on a non-current entry is reset to
                                // STOPPED.
                                audio.audioCacheService.setState(file, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Applies even to files absent from the cache. While the current item
                        // plays or is paused it is marked on every run, so changed is always true
                        // then. A stopped current item is left alone.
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
                // With no playback service only download flags are reconciled; play states are
                // untouched.
                int playlistSize = audio.playlist.size();
                changed = false;
                for (int i = 0; i < playlistSize && !isCancelled(); ++i) {
                    AudioItem playlistItem = audio.playlist.get(i);
                    if (playlistItem != null) {
                        String file = playlistItem.getFile();
                        if (audio.audioCacheService.contains(file)) {
                            CacheItem cacheItem = audio.audioCacheService.get(file);
                            if (cacheItem.isDownloading()) {
                                boolean shouldKeep = false;
                                if (downloadInBackground) {
                                    shouldKeep = Audio99353.access$3400(audio, file);
                                }
                                if (!shouldKeep) {
                                    audio.audioCacheService.setDownloading(file, false);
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
            changed = false;
        }
        return new Boolean(changed);
    }

    protected final void onCancelled() {
    }

    protected final void onPostExecute(Object resultObj) {
        Boolean bool = (Boolean) resultObj;
        // Runs on the UI thread. The list is redrawn only if the task was not cancelled and
        // something changed.
        if (!isCancelled() && bool) {
            BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
