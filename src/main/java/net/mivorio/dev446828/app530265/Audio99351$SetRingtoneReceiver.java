/*
 * Holds the activity it was built with and is registered by that activity in onStart, with a
 * filter for the set-ringtone service's RINGTONE_SET and ERROR actions, then unregistered in
 * onStop.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio99351$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio99351 activity;

	public Audio99351$SetRingtoneReceiver(Audio99351 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		if (!"net.mivorio.dev446828.app530265.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"net.mivorio.dev446828.app530265.SetRingtoneService.ERROR".equals(action);
		}
	}
}
