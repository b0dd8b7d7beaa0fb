/*
 * Connects an Audio99200 screen to the cache service. Once connected, it asks the service to load
 * a cache file named for this screen.
 */
package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    final Audio99200 audio;

    CacheServiceConnection3(Audio99200 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw
        // ClassCastException.
        audio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        audio.cacheServiceBound = true;
        // The load request comes after cacheService and cacheServiceBound are set.
        audio.cacheService.requestCache("Audio99200_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // On disconnect the flag and the current task are cleared; the cacheService field is kept.
        audio.cacheServiceBound = false;
        Audio99200.clearCurrentTask(audio);
    }
}
