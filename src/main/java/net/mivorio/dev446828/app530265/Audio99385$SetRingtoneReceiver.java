/*
 * Keeps a reference to its activity but never reads it. onReceive ignores both RINGTONE_SET and
 * ERROR, so this receiver's registration changes nothing on screen.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for SetRingtoneService results between onStart and onStop.
 */
public class Audio99385$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio99385 activity;

    public Audio99385$SetRingtoneReceiver(Audio99385 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Neither RINGTONE_SET nor ERROR needs any reaction here.
    }
}
