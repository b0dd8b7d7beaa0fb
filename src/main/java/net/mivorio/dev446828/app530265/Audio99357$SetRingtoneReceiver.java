/*
 * Broadcast receiver tied to one Audio99357 instance. That activity registers it in onStart and
 * unregisters it in onStop; onReceive ignores every intent.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's results. Neither needs any reaction here.
 */
public class Audio99357$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio99357 activity;

    public Audio99357$SetRingtoneReceiver(Audio99357 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
