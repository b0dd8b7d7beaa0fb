package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection
{
   final Audio104742 activity;

   CacheServiceConnection2(Audio104742 meinActivitat)
   {
      activity = meinActivitat;
   }

   public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
   {
      activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
      activity.cacheServiceBound = true;
      // Each activity loads its own cache file, so entries are not shared with
      // Audio95533_cache.dat.
      activity.cacheService.requestCache("Audio104742_cache.dat");
      Audio104742.isLoggingEnabled();
   }

   public final void onServiceDisconnected(ComponentName componentname)
   {
      // The bound flag is cleared before handleCacheDisconnect runs.
      activity.cacheServiceBound = false;
      activity.handleCacheDisconnect();
      Audio104742.isLoggingEnabled();
   }
}
