/*
 * Brings the cache entries of an Audio99186 playlist in line with the files on disk and the audio
 * service's playback, running in the background. doInBackground returns a Boolean that is true if
 * any entry was written. onPostExecute uses it to refresh the list adapter. owner must be assigned
 * before execute, because nothing checks it for null.
 */
package net.mivorio.dev446828.app530265;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {
    Audio99186 owner;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // With no playlist or no cache service the task does nothing and returns false.
        if (this.owner.playlist != null && this.owner.audioCacheService != null) {
            boolean cacheUsable = NetworkUtils.canUseCache();
            boolean downloadAllowed = NetworkUtils.canDownload();
            if (this.owner.audioService != null) {
                // If the screen's playlist is not the one the service holds, current is the empty
                // item and no entry is treated as current.
                boolean samePlaylist = this.owner.playlist.matches(this.owner.audioService.getPlaylist());
                AudioItem current = samePlaylist ? this.owner.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.owner.playlist.size();
                changed = false;
                // The loop checks for cancellation before each item and returns the partial result
                // when stopped.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.owner.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrent = item.matches(current);
                        if (this.owner.audioCacheService.hasItem(key)) {
                            CacheItem cacheItem = this.owner.audioCacheService.getItem(key);
                            // A cached entry is marked not downloaded unless the cache is usable
                            // and isTrackCached finds the file. Example: with the cache unusable,
                            // every cached entry loses its flag.
                            if (cacheItem.isCached() && !(cacheUsable && this.owner.isTrackCached(key))) {
                                this.owner.audioCacheService.setDownloaded(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A QUEUED entry is downloaded only when downloading is allowed and
                            // the item is cacheable and not a live stream. Otherwise it stays
                            // queued.
                            if (downloadAllowed && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    this.owner.audioCacheService.downloadAudio(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.owner.audioCacheService.setState(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item gets STREAMING, PLAYING or PAUSED from the service on
                        // every run, which sets changed each time. A service that is neither
                        // playing nor paused leaves it unwritten.
                        if (samePlaylist && isCurrent) {
                            if (this.owner.audioService.isPlaying()) {
                                if (this.owner.audioService.isStreaming()) {
                                    this.owner.audioCacheService.setState(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.owner.audioCacheService.setState(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.owner.audioService.isPaused()) {
                                this.owner.audioCacheService.setState(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // Without an audio service only download flags are corrected. No play state is
                // written and no download starts.
                int count = this.owner.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.owner.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (this.owner.audioCacheService.hasItem(key)
                                && this.owner.audioCacheService.getItem(key).isCached()
                                && !(cacheUsable && this.owner.isTrackCached(key))) {
                            this.owner.audioCacheService.setDownloaded(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
        return;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean bRefresh = ((Boolean)result);
        // The adapter is left alone when the task was cancelled or nothing changed.
        if ((!isCancelled()) && (bRefresh.booleanValue())) {
            BaseAdapter adapter = ((BaseAdapter)owner.getListAdapter());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
