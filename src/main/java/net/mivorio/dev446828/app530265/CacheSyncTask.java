/*
 * Reconciles the cache service's per-URL entries with the activity's playlist on a background
 * thread, and reports whether anything changed. For each playlist item the cache knows, an entry
 * marked cached is invalidated unless caching is allowed and its file checks out. When the audio
 * service is bound, it also starts queued downloads if downloading is allowed. It resets stale
 * PLAYING or STREAMING marks to STOPPED, and marks the current track from the service's state.
 * onPostExecute refreshes the list adapter only when the result is true and the task was not
 * cancelled.
 */
package net.mivorio.dev446828.app530265;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask
{
   /**
    * Must be set before the task runs; doInBackground dereferences it without a null check.
    */
   Audio104612 activity;

   protected final Object doInBackground(Object[] params)
   {
      boolean result = false;
      // With no playlist or no cache service there is nothing to reconcile, and false is returned.
      if ((activity.playlist != null) && (activity.cacheService != null))
      {
         boolean canUseCache = NetworkUtils.canUseCache();
         boolean cacheOnQueue = NetworkUtils.canDownload();
         if(activity.audioService != null)
         {
            boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
            // isPlayItem is only acted on together with samePlaylist, so the item chosen here
            // matters only when both playlists match.
            AudioItem playItem = (samePlaylist) ? activity.audioService.getCurrentItem() : AudioItem.empty();

            final int size = activity.playlist.size();
            // isCancelled is checked on each pass, so a cancelled task stops partway, and the
            // result covers only the items already visited.
            for(int i = 0; ((i < size) && (!isCancelled())); i++)
            {
               AudioItem item = activity.playlist.getItem(i);
               if(item != null)
               {
                  String url = item.getUri();

                  boolean isPlayItem = item.matches(playItem);
                  if(activity.cacheService.hasItem(url))
                  {
                     CacheItem ci = activity.cacheService.getItem(url);
                     // Example: when canUseCache is false, every cached entry is invalidated. When
                     // it is true, only entries whose file fails isCacheFileValid are invalidated.
                     if(ci.isCached() && !(canUseCache && activity.isCacheFileValid(url)))
                     {
                        activity.cacheService.setDownloaded(url, false); // Invalidate existing entry
                        result = true;
                     }

                     final CacheState cs = ci.getState();
                     // Queued entries start caching only when canDownload() is true. Otherwise
                     // a PLAYING or STREAMING mark is reset to STOPPED, unless it belongs to the
                     // current track.
                     if(cacheOnQueue && (cs == CacheState.QUEUED))
                     {
                        // Live streams and non-cacheable items stay queued and are never fetched.
                        if(item.isCacheable() && !item.getTrackType().isLiveStream())
                           activity.cacheService.downloadAudio(item.getUri(), false, false);
                     }
                     else if(((cs == CacheState.PLAYING) || (cs == CacheState.STREAMING)) && !(samePlaylist && isPlayItem))
                     {
                        activity.cacheService.setState(url, CacheState.STOPPED);
                        result = true;
                     }
                  }
                  // Runs whether or not the cache has an entry for the URL.
                  if (samePlaylist && isPlayItem)
                  {
                     // A playing service marks the track STREAMING or PLAYING according to
                     // isStreaming. A paused one marks it PAUSED. In any other state nothing is
                     // written for it.
                     if (activity.audioService.isPlaying())
                     {
                        if(activity.audioService.isStreaming())
                        {
                           activity.cacheService.setState(url, CacheState.STREAMING);
                           result = true;
                        }
                        else
                        {
                           activity.cacheService.setState(url, CacheState.PLAYING);
                           result = true;
                        }
                     }
                     else if(activity.audioService.isPaused())
                     {
                        activity.cacheService.setState(url, CacheState.PAUSED);
                        result = true;
                     }
                  }
               }
            }
         }
         else
         {
            // Without the audio service only the validity check runs; queued entries and playback
            // marks are left as they are.
            final int size = activity.playlist.size();
            for(int i = 0; ((i < size) && (!isCancelled())); i++)
            {
               AudioItem item = activity.playlist.getItem(i);
               if(item != null)
               {
                  String url = item.getUri();
                  if(activity.cacheService.hasItem(url))
                  {
                     CacheItem ci = activity.cacheService.getItem(url);
                     if(ci.isCached() && !(canUseCache && activity.isCacheFileValid(url)))
                     {
                        activity.cacheService.setDownloaded(url, false); // Invalidate existing entry
                        result = true;
                     }
                  }
               }
            }
         }
      }
      // The Boolean is handed to onPostExecute on the UI thread.
      return new Boolean(result);
   }

   protected final void onPostExecute(Object result)
   {
      Boolean changed = (Boolean)result;
      // A cancelled task skips the refresh even if it already changed entries.
      if(!isCancelled())
      {
         if(changed)
         {
            final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null)
               adapter.notifyDataSetChanged();
         }
      }
   }

   protected final void onCancelled() {}
}
