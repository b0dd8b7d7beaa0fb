/*
 * Binds the activity to the cache service. On connection it stores the service, marks it bound and
 * requests this activity's cache file. On disconnection it clears the bound flag and hands the
 * loss to the activity.
 */
package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection
{
   final Audio95533 activity;

   CacheServiceConnectionAlt(Audio95533 activity)
   {
      this.activity = activity;
   }

   public final void onServiceConnected(ComponentName className, IBinder binder)
   {
      activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      activity.cacheServiceBound = true;
      // The file name is fixed for this activity class.
      activity.cacheService.requestCache("Audio95533_cache.dat");
      Audio95533.isLoggingEnabled();
   }

   public final void onServiceDisconnected(ComponentName className)
   {
      activity.cacheServiceBound = false;
      activity.handleCacheDisconnect();
      Audio95533.isLoggingEnabled();
   }
}
