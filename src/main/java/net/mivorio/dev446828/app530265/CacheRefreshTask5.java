/*
 * Reconciles the owner's cache-service entries with the playlist and playback state on a
 * background thread, then redraws the list on the main thread if anything changed. doInBackground
 * walks each playlist item. It clears cached flags that no longer hold, starts queued downloads,
 * and writes playing, streaming, paused or stopped states. It returns whether any write happened,
 * and onPostExecute reads that flag. The player field is dereferenced without a null check, so it
 * must be assigned before the task executes.
 */
package net.mivorio.dev446828.app530265;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask5 extends AsyncTask
{
  /**
   * Has no constructor, so it is assigned from outside; it is read on the worker thread and again
   * in onPostExecute.
   */
  Audio99357 player;

  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    if ((this.player.playlist != null) && (this.player.cacheService != null))
    {
      // Both network checks are taken once per run, so every item in this pass sees the same
      // answer even if connectivity changes mid-loop.
      boolean cacheUsable = NetworkUtils.canUseCache();
      boolean downloadAllowed = NetworkUtils.canDownload();
      if (this.player.audioService != null)
      {
        // When the service holds a different playlist, currentItem is AudioItem.empty() and
        // samePlaylist is false, so no item in this pass gets a playing or paused state.
        boolean samePlaylist = this.player.playlist.matches(this.player.audioService.getPlaylist());
        AudioItem currentItem = samePlaylist ? this.player.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.player.playlist.size();
        changed = false;
        // Cancelling stops the loop early; changed then covers only the items already visited, and
        // onPostExecute ignores the result anyway.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.player.playlist.getItem(i);
          if (item != null)
          {
            String uri = item.getUri();
            boolean isCurrent = item.matches(currentItem);
            if (this.player.cacheService.hasItem(uri))
            {
              // The entry also loses its cached flag whenever storage is unavailable, not only
              // when its cached file is missing.
              CacheItem cacheItem = this.player.cacheService.getItem(uri);
              // Drop cache entries whose file is no longer there
              if ((cacheItem.isCached()) && (!(cacheUsable && this.player.isCached(uri))))
              {
                this.player.cacheService.setDownloaded(uri, false);
                changed = true;
              }
              CacheState cacheState = cacheItem.getState();
              // Queued downloads start only with a network and only for cacheable items that are
              // not live streams.
              if ((downloadAllowed) && (cacheState == CacheState.QUEUED))
              {
                if ((item.isCacheable()) && (!item.getTrackType().isLiveStream()))
                  this.player.cacheService.downloadAudio(item.getUri(), false, false);
              }
              else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING)) && ((!samePlaylist) || (!isCurrent)))
              {
                this.player.cacheService.setState(uri, CacheState.STOPPED);
                changed = true;
              }
            }
            // The current item's state is written on every pass while it plays or pauses, so
            // changed is true on each such run and the list redraws each time.
            if ((samePlaylist) && (isCurrent))
            {
              if (this.player.audioService.isPlaying())
              {
                if (this.player.audioService.isStreaming())
                {
                  this.player.cacheService.setState(uri, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.player.cacheService.setState(uri, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.player.audioService.isPaused())
              {
                this.player.cacheService.setState(uri, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // Without a bound playback service, only the stale-cache check runs and no playback states
        // are written.
        int count = this.player.playlist.size();
        changed = false;
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem item = this.player.playlist.getItem(i);
          if (item != null)
          {
            String uri = item.getUri();
            if ((this.player.cacheService.hasItem(uri)) && (this.player.cacheService.getItem(uri).isCached()) && (!(cacheUsable && this.player.isCached(uri))))
            {
              this.player.cacheService.setDownloaded(uri, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      changed = false;
    }
    // The flag is boxed because the raw AsyncTask type passes its result as an Object.
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    // A cancelled task, or a pass that changed nothing, leaves the list as it is.
    Boolean changed = (Boolean)result;
    if ((!isCancelled()) && (changed.booleanValue()))
    {
      BaseAdapter adapter = (BaseAdapter)this.player.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
