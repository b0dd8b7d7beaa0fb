/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts between onStart and onStop,
 * which register and unregister it. It keeps the activity passed to its constructor and otherwise
 * keeps no state.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio99186$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio99186 activity;

    public Audio99186$SetRingtoneReceiver(Audio99186 audio) {
        this.activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Neither result needs any reaction here.
        if ("net.mivorio.dev446828.app530265.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("net.mivorio.dev446828.app530265.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
