package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
    final Audio99353 audio;

    CacheServiceConnection5(Audio99353 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.cacheServiceBound = true;
        // The cache file name is fixed per activity class.
        audio.audioCacheService.requestCache("Audio99353_cache.dat");
        // The page's cache entries are then brought in line with what the player does.
        audio.cacheSyncTask = new CacheStateRefreshTask();
        audio.cacheSyncTask.audio = audio;
        audio.cacheSyncTask.execute();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        // Only cacheServiceBound is cleared; audioCacheService keeps its reference.
        audio.cacheServiceBound = false;
        audio.cacheSyncTask = null;
    }
}
