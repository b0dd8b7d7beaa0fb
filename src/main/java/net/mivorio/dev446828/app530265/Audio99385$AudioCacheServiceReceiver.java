/*
 * Turns the cache service's result broadcasts into player actions. A download sent with autoplay
 * true plays its track when that track's URI is in the activity's playlist. Every broadcast,
 * autoplay or not, then restarts the cache-state sync.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the cache service's results between onStart and onStop: a track cached with autoplay
 * ("cache and play") plays, and the items' cache states are synced with the player again.
 */
public class Audio99385$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Audio99385 activity;

    public Audio99385$AudioCacheServiceReceiver(Audio99385 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String uri = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FROM_URI");
        // A URI that is not in the playlist gives index -1, so nothing plays; a null playlist also
        // skips play, and the sync below still runs.
        if (intent.getBooleanExtra("net.mivorio.dev446828.app530265.extra.AUTOPLAY", false) && activity.playlist != null
                && activity.playlist.indexOfUri(uri) != -1) {
            activity.playTrack(activity.playlist.indexOfUri(uri));
        }
        activity.syncCacheStates();
    }
}
