/*
 * Background pass over Audio99385's playlist that reconciles each item's cache entry with storage,
 * network and player state. doInBackground clears downloaded flags whose files are gone or
 * unusable, hands queued items back to the cache service, and moves play marks onto the service's
 * current item. It returns a Boolean that onPostExecute uses to refresh the list adapter on the
 * main thread.
 */
package net.mivorio.dev446828.app530265;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Synchronises the cache states of the
 * playlist items with the player.
 */
final class CacheSyncTaskAlt2 extends AsyncTask {

  /**
   * Must be set before execute; it is read on the worker thread, so the owner's fields can change
   * during a pass.
   */
  Audio99385 owner;

  /**
   * Runs off the main thread and only reports whether any item changed, leaving the adapter to the
   * main thread.
   */
  @Override
  protected final Object doInBackground(Object[] params) {
    boolean updateAdapter = false;

    // Without a playlist or cache service there is nothing to sync, and the list is not refreshed.
    if (owner.playlist == null || owner.cacheService == null) {
      // Boxed false rather than null, because onPostExecute unboxes the result.
      return new Boolean(false);
    }

    // Check the storage and network state
    boolean cacheUsable = NetworkUtils.canUseCache();
    // Both checks are read once per pass, so a change during the pass is seen on the next run.
    boolean downloadAllowed = NetworkUtils.canDownload();

    // With no audio service only stale cache entries are checked, and play states are left
    // untouched.
    if (owner.audioService == null) {
      int size = owner.playlist.size();
      for (int i = 0; i < size; i++) {
        // Checked on every item so a cancel stops partway through the list. Items already changed
        // stay changed.
        if (isCancelled()) {
          break;
        }

        AudioItem item = owner.playlist.getItem(i);
        if (item != null) {
          String audioId = item.getUri();

          // If the item is marked cached but its file can't be used,
          // mark the item as uncached.
          if (owner.cacheService.hasItem(audioId) && owner.cacheService.getItem(audioId).isCached()) {
            // Example: a cached item whose file was deleted gets downloaded set to false and the
            // list is marked for refresh; its state is left as it is.
            if (!cacheUsable || !owner.cacheFileExists(audioId)) {
              owner.cacheService.setDownloaded(audioId, false);
              updateAdapter = true;
            }
          }
        }
      }
    }
    else {
      // The service's current item counts only when both playlists match. Otherwise the
      // AudioItem.empty() placeholder is compared instead.
      boolean isInList = owner.playlist.matches(owner.audioService.getPlaylist());
      // When isInList is false, the later isInList checks keep any play mark from being set,
      // whatever sameItem gives.
      AudioItem currentAudioItem = isInList ? owner.audioService.getCurrentItem() : AudioItem.empty();

      int size = owner.playlist.size();
      for (int i = 0; i < size; i++) {
        if (isCancelled()) {
          break;
        }

        AudioItem item = owner.playlist.getItem(i);
        if (item != null) {
          String audioId = item.getUri();
          boolean sameItem = item.matches(currentAudioItem);

          // Update the cache item, if it exists...
          if (owner.cacheService.hasItem(audioId)) {
            CacheItem cacheItem = owner.cacheService.getItem(audioId);

            // If the item is marked cached but its file can't be used,
            // mark the item as uncached.
            if (cacheItem.isCached()) {
              if (!cacheUsable || !owner.cacheFileExists(audioId)) {
                owner.cacheService.setDownloaded(audioId, false);
                updateAdapter = true;
              }
            }

            CacheState state = cacheItem.getState();
            // A QUEUED item with queueing enabled skips the stop step below.
            if (downloadAllowed && (state == CacheState.QUEUED)) {
              // A cacheable, non-stream item is queued for re-caching.
              if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                // Queued entries go back to the cache service on every pass while downloading is
                // allowed; this alone asks for no list refresh.
                owner.cacheService.downloadAudio(item.getUri(), false, false);
              }
            }
            else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
              // Play marks left on items that are no longer current are reset before the current
              // item is marked.
              if (!isInList || !sameItem) {
                // Example: track A was PLAYING and the service moved on to B, so A becomes STOPPED
                // here and B is marked further down in the same pass.
                owner.cacheService.setState(audioId, CacheState.STOPPED);
                updateAdapter = true;
              }
            }
          }

          // Set the play state of the current item.
          if (isInList && sameItem) {
            // If the player is neither playing nor paused, the current item keeps its state. While
            // it is playing or paused, every run reports a change, so the list refreshes each
            // time.
            if (owner.audioService.isPlaying()) {
              // isStreaming reflects the player's data source, network rather than APK, not the
              // item's type.
              if (owner.audioService.isStreaming()) {
                owner.cacheService.setState(audioId, CacheState.STREAMING);
                updateAdapter = true;
              }
              else {
                owner.cacheService.setState(audioId, CacheState.PLAYING);
                updateAdapter = true;
              }
            }
            else if (owner.audioService.isPaused()) {
              owner.cacheService.setState(audioId, CacheState.PAUSED);
              updateAdapter = true;
            }
          }
        }
      }
    }

    return new Boolean(updateAdapter);
  }

  @Override
  protected final void onPostExecute(Object result) {
    // Unboxing needs a non-null result, and doInBackground always returns a Boolean.
    boolean updateAdapter = (Boolean) result;
    // A cancelled task never refreshes the list.
    if (!isCancelled()) {
      if (updateAdapter) {
        BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }

  @Override
  protected final void onCancelled() {
  }
}
