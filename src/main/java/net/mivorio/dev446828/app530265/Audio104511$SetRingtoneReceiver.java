/*
 * Receiver holding the activity passed at construction; Audio104511.onStart creates one whenever
 * its field is null, and onStop unregisters it and drops the reference.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts. Neither
 * changes the activity.
 */
public class Audio104511$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio104511 activity;

	public Audio104511$SetRingtoneReceiver(Audio104511 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
