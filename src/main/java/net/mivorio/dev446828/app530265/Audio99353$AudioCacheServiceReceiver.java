package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Its onReceive is empty, so every broadcast it receives is ignored.
 */
public class Audio99353$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio99353 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
