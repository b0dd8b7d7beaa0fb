/*
 * Routes cache-service broadcasts to the owning Audio95533: a broadcast naming the page's cache
 * file makes it resync its tracks' cache state, and an autoplay broadcast whose source URI is in
 * the current playlist plays that track.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Once the cache service has loaded this page's cache file (LOADED), the page's tracks are synced with
 * it; on DOWNLOADED or ALREADY_IN_CACHE with autoplay ("cache and play") the track plays.
 */
public class Audio95533$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * Never assigned here, so it must be set before a broadcast arrives, or onReceive throws a
     * NullPointerException.
     */
    Audio95533 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if ("Audio95533_cache.dat".equals(intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FILENAME")))
            activity.syncCacheState();
        String uri = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FROM_URI");
        // This check runs even after a cache-file match; a URI not in the playlist gives -1 and
        // plays nothing.
        if (intent.getBooleanExtra("net.mivorio.dev446828.app530265.extra.AUTOPLAY", false) && activity.playlist != null
                && activity.playlist.indexOfUri(uri) != -1)
            activity.playTrack(activity.playlist.indexOfUri(uri));
    }
}
