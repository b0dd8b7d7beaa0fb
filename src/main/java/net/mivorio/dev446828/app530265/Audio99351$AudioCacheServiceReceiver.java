package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ignores every broadcast it receives.
 */
public class Audio99351$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio99351 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}

}
