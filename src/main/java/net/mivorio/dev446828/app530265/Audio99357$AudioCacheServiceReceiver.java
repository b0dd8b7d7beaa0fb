/*
 * Relays AudioCacheService result broadcasts to the Audio99357 activity it holds. An AUTOPLAY
 * extra first plays the FROM_URI track, then every broadcast refreshes the cache states.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for AudioCacheService's results. A loaded cache file, a download or a
 * deletion brings the cache entries in line with the playlist; a track cached with autoplay plays.
 */
public class Audio99357$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Audio99357 activity;

    public Audio99357$AudioCacheServiceReceiver(Audio99357 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("net.mivorio.dev446828.app530265.extra.AUTOPLAY", false)) {
            activity.playTrack(intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FROM_URI"));
        }
        // This runs for every broadcast, autoplay or not, so the cache indicators update even when
        // nothing starts playing.
        activity.refreshCacheStates();
    }
}
