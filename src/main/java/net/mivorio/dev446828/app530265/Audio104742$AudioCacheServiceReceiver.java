package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Once the cache service has loaded this page's cache file, the page's tracks are synced with it.
 */
public class Audio104742$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio104742 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if ("Audio104742_cache.dat".equals(intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FILENAME")))
            activity.syncCacheState();
    }
}
