/*
 * Binds Audio104612 to the cache service. On connect it stores the service, sets the bound flag
 * and asks the service to load its cache from a fixed file name. On disconnect it clears the flag
 * and passes the loss to Audio104612.onCacheServiceLost.
 */
package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    private final Audio104612 audio;

    CacheServiceConnection(Audio104612 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName component, IBinder binder) {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheServiceBound = true;
        // Because the file name is fixed, each connect loads the cache from the same file.
        String cacheFilename = "Audio104612_cache.dat";
        audio.cacheService.requestCache(cacheFilename);
        Audio104612.getTag();
    }

    @Override
    public void onServiceDisconnected(ComponentName component) {
        audio.cacheServiceBound = false;
        Audio104612.onCacheServiceLost(audio);
        Audio104612.getTag();
    }
}
