/*
 * Connects Audio99186 to AudioCacheService: on connect it stores the service and asks it for the
 * cache kept in the activity's file; on disconnect it drops the activity's cache store.
 */
package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
    final Audio99186 audio;

    CacheServiceConnection8(Audio99186 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheServiceBound = true;
        // The cache file name is fixed per activity class.
        audio.audioCacheService.requestCache("Audio99186_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        // The flag and cacheStore are cleared; audioCacheService keeps its reference.
        audio.cacheServiceBound = false;
        audio.cacheStore = null;
    }
}
