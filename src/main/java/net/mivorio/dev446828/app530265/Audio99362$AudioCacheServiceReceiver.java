package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the cache service's DOWNLOADED and DELETED broadcasts between onStart and onStop: the
 * items' cache states are synced with the player again.
 */
public class Audio99362$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Audio99362 activity;

    public Audio99362$AudioCacheServiceReceiver(Audio99362 audio) {
        this.activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.syncCacheStates();
    }
}
