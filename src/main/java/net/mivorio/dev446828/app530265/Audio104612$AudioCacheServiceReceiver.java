/*
 * Forwards the cache service's LOADED broadcast to the activity's background cache refresh, but
 * only for this page's own cache file name.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the cache service's LOADED broadcast. Once this page's cache file is
 * loaded, its playlist's cache entries are refreshed; another page's file is ignored.
 */
public class Audio104612$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Audio104612 activity;

	public Audio104612$AudioCacheServiceReceiver(Audio104612 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The literals come first in equals, so a null action or a missing FILENAME extra just
		// fails the match instead of throwing.
		if ("net.mivorio.dev446828.app530265.AudioCache.broadcast.LOADED".equals(intent.getAction())
				&& "Audio104612_cache.dat".equals(
						intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FILENAME"))) {
			this.activity.refreshCacheState();
		}
	}
}
