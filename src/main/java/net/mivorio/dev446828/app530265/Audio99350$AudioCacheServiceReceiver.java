package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts; like Audio99200's, it changes nothing on the page.
 */
public class Audio99350$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  Audio99350 activity;

  @Override
  public void onReceive(Context context, Intent intent)
  {
  }
}
