package net.mivorio.dev446828.app530265;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that aligns each playlist item's cache flag and status with storage and the
 * playback service; returns whether anything changed.
 */
final class CacheRefreshTask5 extends AsyncTask
{
  /**
   * Must be set before execute; doInBackground reads it without a null check.
   */
  Audio99357 player;

  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    boolean bool;
    // Without a playlist or a cache service, nothing is checked and false is returned.
    if ((this.player.playlist != null) && (this.player.cacheService != null))
    {
      boolean bool1 = NetworkUtils.canUseCache();
      boolean bool2 = NetworkUtils.canDownload();
      if (this.player.audioService != null)
      {
        // When the service plays another playlist, no item counts as current.
        boolean bool3 = this.player.playlist.matches(this.player.audioService.getPlaylist());
        AudioItem localAudioItem = bool3 ? this.player.audioService.getCurrentItem() : AudioItem.empty();
        int i = this.player.playlist.size();
        bool = false;
        // A cancel stops the loop early; the result then covers only the items checked.
        for (int j = 0; (j < i) && (!isCancelled()); j++)
        {
          AudioItem localAudioItem1 = this.player.playlist.getItem(j);
          if (localAudioItem1 != null)
          {
            String str = localAudioItem1.getUri();
            boolean bool4 = localAudioItem1.matches(localAudioItem);
            if (this.player.cacheService.hasItem(str))
            {
              // The entry also loses its cached flag whenever storage is unavailable, not only
              // when its cached file is missing.
              CacheItem localCacheItem = this.player.cacheService.getItem(str);
              // Drop cache entries whose file is no longer there
              if ((localCacheItem.isCached()) && (!(bool1 && this.player.isCached(str))))
              {
                this.player.cacheService.setDownloaded(str, false);
                bool = true;
              }
              CacheState localTrackStatus = localCacheItem.getState();
              // Queued downloads start only with a network and only for cacheable items that are
              // not live streams.
              if ((bool2) && (localTrackStatus == CacheState.QUEUED))
              {
                if ((localAudioItem1.isCacheable()) && (!localAudioItem1.getTrackType().isLiveStream()))
                  this.player.cacheService.downloadAudio(localAudioItem1.getUri(), false, false);
              }
              else if (((localTrackStatus == CacheState.PLAYING) || (localTrackStatus == CacheState.STREAMING)) && ((!bool3) || (!bool4)))
              {
                // A playing or streaming entry that is not the service's current item is reset to
                // STOPPED.
                this.player.cacheService.setState(str, CacheState.STOPPED);
                bool = true;
              }
            }
            // The current item's status is set on every pass, so the result is true whenever the
            // service is playing or paused.
            if ((bool3) && (bool4))
            {
              if (this.player.audioService.isPlaying())
              {
                if (this.player.audioService.isStreaming())
                {
                  this.player.cacheService.setState(str, CacheState.STREAMING);
                  bool = true;
                }
                else
                {
                  this.player.cacheService.setState(str, CacheState.PLAYING);
                  bool = true;
                }
              }
              else if (this.player.audioService.isPaused())
              {
                this.player.cacheService.setState(str, CacheState.PAUSED);
                bool = true;
              }
            }
          }
        }
      }
      else
      {
        // Without the playback service only cached flags are checked; statuses stay as they are.
        int k = this.player.playlist.size();
        bool = false;
        for (int m = 0; (m < k) && (!isCancelled()); m++)
        {
          AudioItem localAudioItem2 = this.player.playlist.getItem(m);
          if (localAudioItem2 != null)
          {
            String str1 = localAudioItem2.getUri();
            if ((this.player.cacheService.hasItem(str1)) && (this.player.cacheService.getItem(str1).isCached()) && (!(bool1 && this.player.isCached(str1))))
            {
              this.player.cacheService.setDownloaded(str1, false);
              bool = true;
            }
          }
        }
      }
    }
    else
    {
      if (this.player.playlist != null)
      {
        AudioCacheService localAudioCacheService = this.player.cacheService;
      }
      bool = false;
    }
    return new Boolean(bool);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    Boolean localBoolean = (Boolean)paramObject;
    // The list is redrawn only after an uncancelled pass that changed something.
    if ((!isCancelled()) && (localBoolean.booleanValue()))
    {
      BaseAdapter localBaseAdapter = (BaseAdapter)this.player.getListAdapter();
      if (localBaseAdapter != null)
        localBaseAdapter.notifyDataSetChanged();
    }
  }
}
