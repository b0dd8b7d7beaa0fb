/*
 * Reconciles the cache entries of the player's playlist with the files on disk and, when the audio
 * service is known, with what the service is doing. doInBackground walks the playlist off the UI
 * thread, stops early on cancellation, and returns whether any entry changed. onPostExecute then
 * redraws the list through its adapter. With no playlist or no cache service, nothing is checked
 * and the result is false.
 */
package net.mivorio.dev446828.app530265;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask<Object, Object, Object> {
	/**
	 * Must be assigned before execute, because doInBackground dereferences it without a check.
	 */
	Audio99350 player;

	@Override
	protected final Object doInBackground(Object... params) {
		boolean needsRefresh = false;
		if ((player.playlist == null)
				|| (player.audioCacheService == null)) {
			needsRefresh = false;
		} else {
			// A cached mark stays only when the cache can be used and cacheFileExists finds the file.
			// Otherwise it is cleared.
			boolean cacheUsable = NetworkUtils.canUseCache();
			boolean downloadAllowed = NetworkUtils.canDownload();
			if (player.audioService != null) {
				// playing is true only when the service holds this same playlist. Otherwise
				// currentTrack is AudioItem.empty(), and the current-track updates below are
				// skipped because they also require playing.
				boolean playing = player.playlist.matches(player.audioService
						.getPlaylist());
				AudioItem currentTrack = playing ? player.audioService
						.getCurrentItem() : AudioItem.empty();
				int count = player.playlist.size();
				for (int i = 0; (i < count) && (!isCancelled()); i++) {
					AudioItem item = player.playlist.getItem(i);
					if (item != null) {
						String uri = item.getUri();
						boolean isCurrent = item.matches(currentTrack);
						if (player.audioCacheService
								.hasItem(uri)) {
							CacheItem cacheItem = player.audioCacheService
									.getItem(uri);
							if (cacheItem.isCached()) {
								boolean allow = cacheUsable;
								if (allow)
									allow = player.cacheFileExists(uri);
								if (!allow) {
									needsRefresh = true;
									player.audioCacheService.setDownloaded(
											uri, false);
								}
							}
							CacheState state = cacheItem
									.getState();
							// A queued entry is downloaded only if it is cacheable and not a live
							// stream. This path does not set needsRefresh.
							if ((downloadAllowed)
									&& (state == CacheState.QUEUED)) {
								if ((item.isCacheable())
										&& (!item.getTrackType()
												.isLiveStream()))
									player.audioCacheService.downloadAudio(
											item.getUri(), false,
											false);
							} else {
								// Reached whenever the entry is not a queued item with downloads
								// allowed. A PLAYING or STREAMING mark on a track that is not the
								// service's current one is reset to STOPPED, for example track 3
								// after playback moved on to track 4.
								if (((state == CacheState.PLAYING)
										|| (state == CacheState.STREAMING))
										&& ((!playing)
												|| (!isCurrent))) {
									player.audioCacheService
											.setState(uri,
													CacheState.STOPPED);
									needsRefresh = true;
								}
							}
						}
						// Runs even when the cache has no entry for uri. The current track gets
						// STREAMING or PLAYING while the service plays, PAUSED while it is paused,
						// and no change otherwise.
						if ((playing)
								&& (isCurrent)) {
							if ((player.audioService
									.isPlaying())) {
								if (player.audioService
										.isStreaming()) {
									player.audioCacheService
											.setState(uri,
													CacheState.STREAMING);
									needsRefresh = true;
								} else {
									player.audioCacheService
											.setState(uri,
													CacheState.PLAYING);
									needsRefresh = true;
								}
							} else
								if (player.audioService
										.isPaused()) {
									player.audioCacheService
											.setState(uri,
													CacheState.PAUSED);
									needsRefresh = true;
								}
						}
					}
				}
			} else {
				// Without the audio service, playback states are left untouched and only stale
				// cached marks are cleared.
				int count = player.playlist.size();
				for (int i = 0; (i < count) && (!isCancelled()); i++) {
					AudioItem item = player.playlist
							.getItem(i);
					if (item == null)
						continue;
					String uri = item.getUri();
					if (!player.audioCacheService
							.hasItem(uri))
						continue;
					CacheItem cacheItem = player.audioCacheService
							.getItem(uri);
					if (!cacheItem.isCached())
						continue;
					boolean allow = cacheUsable;
					if (allow)
						allow = player
								.cacheFileExists(uri);
					if (allow)
						continue;
					needsRefresh = true;
					player.audioCacheService
							.setDownloaded(uri, false);
				}
			}
		}
		return new Boolean(needsRefresh);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		// A cancelled task skips the redraw even if it found changes.
		if ((!isCancelled()) && (changed)) {
			BaseAdapter adapter = (BaseAdapter) player
					.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
