package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts; onReceive only calls a debug hook.
 */
public class Audio99200$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  Audio99200 activity;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    Audio99200.isDebugCache();
  }
}
