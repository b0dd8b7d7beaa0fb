/*
 * Receives SetRingtoneService's outcome broadcasts while the activity is started. Neither branch
 * reads an extra.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the ringtone-set and error broadcasts. Both branches leave the
 * activity unchanged.
 */
public class Audio104612$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio104612 activity;

	public Audio104612$SetRingtoneReceiver(Audio104612 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null action matches neither literal and is ignored.
		String action = intent.getAction();
		
		if ("net.mivorio.dev446828.app530265.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {

		} else if ("net.mivorio.dev446828.app530265.SetRingtoneService.ERROR"
				.equals(action)) {
		}
	}
}
