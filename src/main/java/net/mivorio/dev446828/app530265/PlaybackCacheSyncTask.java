/*
 * On a background thread it walks the activity's playlist and invalidates cached entries whose
 * files may not be used. When the audio service is bound, it also starts queued downloads, resets
 * stale playback marks and marks the current track from the service's state. The Boolean result
 * tells onPostExecute whether to refresh the list adapter.
 */
package net.mivorio.dev446828.app530265;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaybackCacheSyncTask extends AsyncTask
{
	/**
	 * Must be set before the task runs; it is read without a null check.
	 */
	Audio104742 activity;

	protected final Object doInBackground(Object[] params)
	{
		int i = 0;
		boolean result;
		// Nothing to reconcile, so false is returned early.
		if(activity.playlist == null || activity.cacheService == null) {
			result = false;
			return Boolean.valueOf(result);
		}

		boolean cacheEnabled = NetworkUtils.canUseCache();
		// downloadAllowed holds NetworkUtils.canDownload() and gates starting queued entries.
		boolean downloadAllowed = NetworkUtils.canDownload();
		boolean changed;
		int count;
		AudioItem playItem;
		AudioItem listItem;
		if(activity.audioService != null) { 
			boolean samePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
			if(samePlaylist)
				playItem = activity.audioService.getCurrentItem();
			else
				playItem = AudioItem.empty();
			count = activity.playlist.size();
			changed = false;
			i = 0;
			// The loop ends early once the task is cancelled.
			while( 
					i<count && 
					!isCancelled()) {
				AudioItem entry = activity.playlist.getItem(i);
				if(entry != null) { 
					String url = entry.getUri();
					boolean isPlayItem = entry.matches(playItem);
					if(activity.cacheService.hasItem(url)) {
						CacheItem cacheItem = activity.cacheService.getItem(url);
						// Invalidates unless caching is enabled and the file is valid. Example:
						// cacheEnabled true with a valid file keeps the entry.
						if(cacheItem.isCached() && (!cacheEnabled || !activity.isCacheFileValid(url))) {
							activity.cacheService.setDownloaded(url, false);
							changed = true;
						}
						CacheState state = cacheItem.getState();
						if(downloadAllowed && state == CacheState.QUEUED) {
							// Live streams and items that are not cacheable stay QUEUED.
							if(entry.isCacheable() && !entry.getTrackType().isLiveStream())
								activity.cacheService.downloadAudio(entry.getUri(), false, false);
						} else
						if(state == CacheState.PLAYING ||
								state == CacheState.STREAMING){
							// Only the current track of the service's own playlist keeps a PLAYING
							// or STREAMING mark; any other such entry drops to STOPPED.
							if(!samePlaylist || !isPlayItem) {
								activity.cacheService.setState(url, CacheState.STOPPED);
								changed = true;
							}
						}
					}
					// Checked even when the cache has no entry for the URL. The state comes from
					// the service: STREAMING or PLAYING while it plays, PAUSED while paused.
					if(samePlaylist && isPlayItem) {
						if(activity.audioService.isPlaying()) {
							if(activity.audioService.isStreaming()) {
								activity.cacheService.setState(url, CacheState.STREAMING);
								changed = true;
							} else {
								activity.cacheService.setState(url, CacheState.PLAYING);
								changed = true;
							}
						} else
						if(activity.audioService.isPaused()) {
							activity.cacheService.setState(url, CacheState.PAUSED);
							changed = true;
						}
					}
				}
				i++;
			}
			result = changed;
		} else {
			count = activity.playlist.size();
			changed = false;
			i = 0;
			while( 
					i<count && 
					!isCancelled()) {
				listItem = activity.playlist.getItem(i);
				if(listItem != null) {
					String itemUrl = listItem.getUri();
					// Without the audio service only invalidation runs. Short-circuiting skips
					// getItem for URLs the cache does not know.
					if(activity.cacheService.hasItem(itemUrl) && activity.cacheService.getItem(itemUrl).isCached() && (!cacheEnabled || !activity.isCacheFileValid(itemUrl))) {
						activity.cacheService.setDownloaded(itemUrl, false);
						changed = true;
					}
				}
				i++;
			}
			result = changed;
		}  
		return Boolean.valueOf(result);
	}

	protected final void onCancelled()
	{
	}

	protected final void onPostExecute(Object result)
	{
		Boolean changedResult = (Boolean)result;
		// Nothing is refreshed after cancellation or when no entry changed.
		if(!isCancelled() && changedResult.booleanValue())
		{
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
