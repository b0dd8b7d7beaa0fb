/*
 * Does the same cache binding for an Audio104591 screen, with its own cache file name; on
 * disconnect it clears the bound flag and then calls onCacheServiceLost with the screen.
 */
package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection2 implements ServiceConnection {
    final Audio104591 activity;

    AudioCacheServiceConnection2(Audio104591 activity) {
        super();
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder serviceBinder) {
        // Assigned before the flag and the cache request, so both later steps use this service
        // reference.
        activity.cacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).getService();
        activity.cacheServiceBound = true;
        activity.cacheService.requestCache("Audio104591_cache.dat");
        Audio104591.getTag();
    }

    /**
     * Only the bound flag is cleared; the cacheService field keeps the old reference.
     */
    public final void onServiceDisconnected(ComponentName componentName) {
        activity.cacheServiceBound = false;
        Audio104591.onCacheServiceLost(activity);
        Audio104591.getTag();
    }

}
