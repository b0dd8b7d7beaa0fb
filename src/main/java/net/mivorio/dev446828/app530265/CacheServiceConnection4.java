package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
	final Audio99351 player;

	CacheServiceConnection4(Audio99351 player) {
		this.player = player;
	}

	/**
	 * The cache file is loaded as soon as the service connects. cacheServiceBound then tells other code
	 * that audioCacheService is usable.
	 */
	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		player.audioCacheService = ((AudioCacheService) ((ServiceBinder) service)
				.getService());
		player.cacheServiceBound = true;
		player.audioCacheService.requestCache("Audio99351_cache.dat");
		// The page's cache entries are then brought in line with what the player does.
		player.cacheSyncTask = new CacheStateSyncTask();
		player.cacheSyncTask.audio = player;
		player.cacheSyncTask.execute();
	}

	/**
	 * Clears the bound flag first, so later checks stop relying on the lost service.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		player.cacheServiceBound = false;
		player.cacheSyncTask = null;
	}
}
