/*
 * Binds the activity to the cache service. On connection it stores the service, marks it bound and
 * requests this activity's cache file. On disconnection it clears the bound flag and lets the
 * activity handle the loss.
 */
package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection
{
   final Audio104742 activity;

   CacheServiceConnection2(Audio104742 activity)
   {
      this.activity = activity;
   }

   public final void onServiceConnected(ComponentName className, IBinder binder)
   {
      activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      activity.cacheServiceBound = true;
      // The file name is fixed for this activity class.
      activity.cacheService.requestCache("Audio104742_cache.dat");
      Audio104742.isLoggingEnabled();
   }

   public final void onServiceDisconnected(ComponentName className)
   {
      activity.cacheServiceBound = false;
      activity.handleCacheDisconnect();
      Audio104742.isLoggingEnabled();
   }
}
