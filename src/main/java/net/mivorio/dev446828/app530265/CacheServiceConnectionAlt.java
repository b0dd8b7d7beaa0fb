package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection
{
   final Audio95533 activity;

   CacheServiceConnectionAlt(Audio95533 meinActivitat)
   {
      activity = meinActivitat;
   }

   public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
   {
      activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
      activity.cacheServiceBound = true;
      // Each activity loads its own cache file, so entries are not shared with
      // Audio104742_cache.dat.
      activity.cacheService.requestCache("Audio95533_cache.dat");
      Audio95533.isLoggingEnabled();
   }

   public final void onServiceDisconnected(ComponentName componentname)
   {
      // The bound flag is cleared before handleCacheDisconnect runs.
      activity.cacheServiceBound = false;
      activity.handleCacheDisconnect();
      Audio95533.isLoggingEnabled();
   }
}
