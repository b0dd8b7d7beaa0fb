/*
 * Receiver that the activity builds with the no-argument constructor and then wires through its
 * activity field; it only forwards matching broadcasts to refreshCacheStates.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for AudioCacheService's LOADED broadcast: once the page's cache file is
 * loaded, the cache states of the playlist are brought up to date.
 */
public class Audio104511$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio104511 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Comparing from the literal's side means a broadcast without the FILENAME extra is
		// ignored instead of throwing.
		if ("Audio104511_cache.dat".equals(intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FILENAME"))) {
			activity.refreshCacheStates();
		}
	}
}
