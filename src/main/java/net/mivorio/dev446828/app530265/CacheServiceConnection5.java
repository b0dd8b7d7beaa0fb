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
        audio.cacheEnabled = true;
        // The cache file name is fixed per activity class.
        audio.audioCacheService.load("Audio99353_cache.dat");
        Audio99353.access$4800();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        // Only cacheEnabled is cleared; audioCacheService keeps its reference.
        audio.cacheEnabled = false;
        Audio99353.access$7800(audio);
        Audio99353.access$4800();
    }
}
