package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for the cache service's DOWNLOADED and ALREADY_IN_CACHE broadcasts: a track
 * cached with autoplay ("cache and play"), or already in the cache, plays.
 */
public class Audio99200$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  Audio99200 activity;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    Audio99200.isDebugCache();
    String uri = intent.getStringExtra("net.mivorio.dev446828.app530265.extra.FROM_URI");
    if (intent.getBooleanExtra("net.mivorio.dev446828.app530265.extra.AUTOPLAY", false) && activity.playlist != null
        && activity.playlist.indexOfUri(uri) != -1) {
      activity.playTrackAt(activity.playlist.indexOfUri(uri));
    }
  }
}
