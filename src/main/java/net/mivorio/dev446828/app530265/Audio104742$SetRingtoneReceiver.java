/*
 * Registered by the page in onStart and unregistered in onStop, so it hears results of setRingtone
 * only while the page is started. It keeps the page passed to its constructor in activity.
 */
package net.mivorio.dev446828.app530265;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives results from SetRingtoneService. Neither the RINGTONE_SET nor the ERROR action triggers
 * any work.
 */
public class Audio104742$SetRingtoneReceiver extends BroadcastReceiver
{
    /**
     * Set once by the constructor.
     */
    final Audio104742 activity;

    public Audio104742$SetRingtoneReceiver(Audio104742 aActivity)
    {
        super();
        activity = aActivity;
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
