/*
 * A receiver whose onReceive body is empty. onStart creates and registers it for the ringtone
 * service's two result broadcasts, and onStop unregisters it.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for SetRingtoneService's RINGTONE_SET and ERROR broadcasts; like Audio99200's, it
 * changes no activity state.
 */
public class Audio99350$SetRingtoneReceiver
  extends BroadcastReceiver
{
  final Audio99350 activity;

  public Audio99350$SetRingtoneReceiver(Audio99350 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
  }
}
