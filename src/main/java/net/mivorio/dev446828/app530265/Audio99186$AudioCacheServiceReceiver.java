package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; every broadcast is ignored.
 */
public class Audio99186$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio99186 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling in this activity.
    }
}
