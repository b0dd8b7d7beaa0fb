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
	 * The cache file is loaded as soon as the service connects. serviceReady then tells other code
	 * that audioCacheService is usable.
	 */
	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		player.audioCacheService = ((AudioCacheService) ((ServiceBinder) service)
				.getService());
		player.serviceReady = true;
		player.audioCacheService.loadCache("Audio99351_cache.dat");
		Audio99351.getLastKnownPlaylistPathName();
	}

	/**
	 * Clears the ready flag first, so later checks stop relying on the lost service.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		player.serviceReady = false;
		player.handleCacheServiceDisconnected();
		Audio99351.getLastKnownPlaylistPathName();
	}
}
