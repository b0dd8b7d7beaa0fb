/*
 * Keeps a reference to the owning activity but ignores both broadcasts it is registered for, so
 * SetRingtoneService results cause no visible change on this screen.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for SetRingtoneService results between onStart and onStop.
 */
public class Audio99362$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio99362 activity;

    public Audio99362$SetRingtoneReceiver(Audio99362 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Neither RINGTONE_SET nor ERROR needs any reaction here.
    }
}
