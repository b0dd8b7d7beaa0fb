/*
 * Receiver tied to one Audio99200 activity. onStart registers it for SetRingtoneService's
 * RINGTONE_SET and ERROR broadcasts, and onStop unregisters it.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio99200$SetRingtoneReceiver
  extends BroadcastReceiver
{
  final Audio99200 activity;
  
  public Audio99200$SetRingtoneReceiver(Audio99200 audio)
  {
    activity = audio;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (!"net.mivorio.dev446828.app530265.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "net.mivorio.dev446828.app530265.SetRingtoneService.ERROR".equals(action);
    }
  }
}
