/*
 * Connects an Audio99350 screen to the cache service. Once connected, it asks the service to load
 * a cache file named for this screen.
 */
package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceAltConnection implements ServiceConnection {
    final Audio99350 audio;

    CacheServiceAltConnection(Audio99350 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw
        // ClassCastException.
        audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.cacheServiceBound = true;
        // Loading starts only after the service reference and the bound flag are set.
        audio.audioCacheService.requestCache("Audio99350_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // On disconnect the flag and the refresh task are cleared; the audioCacheService field is kept.
        audio.cacheServiceBound = false;
        Audio99350.clearRefreshTask(audio);
    }
}
