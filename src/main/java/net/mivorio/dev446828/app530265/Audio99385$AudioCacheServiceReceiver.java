package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the cache service's DOWNLOADED and DELETED broadcasts between onStart and onStop: the
 * items' cache states are synced with the player again.
 */
public class Audio99385$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Audio99385 activity;

    public Audio99385$AudioCacheServiceReceiver(Audio99385 audio) {
        this.activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.syncCacheStates();
    }
}
