/*
 * Links an Audio104511 screen to AudioCacheService: on connect it stores the service unwrapped
 * from the ServiceBinder, sets the bound flag and requests that screen's own cache file.
 */
package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {
    final Audio104511 audio;

    AudioCacheServiceConnection(Audio104511 audio) {
        super();
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
        // Both casts throw ClassCastException if the binder is not a ServiceBinder holding an
        // AudioCacheService.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).getService();
        audio.cacheServiceBound = true;
        audio.audioCacheService.requestCache("Audio104511_cache.dat");
    }

    /**
     * The bound flag and the refresh task are cleared; audioCacheService still holds the last
     * service reference.
     */
    public final void onServiceDisconnected(ComponentName componentName) {
        audio.cacheServiceBound = false;
        audio.cacheRefreshTask = null;
    }

}
