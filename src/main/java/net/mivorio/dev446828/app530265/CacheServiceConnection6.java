package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds to the cache service and asks it to load this activity's cache file.
 */
final class CacheServiceConnection6 implements ServiceConnection
{
  final Audio99357 owner;

  CacheServiceConnection6(Audio99357 paramAudio99357)
  {
    this.owner = paramAudio99357;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.owner.cacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.owner.cacheServiceBound = true;
    // The file name carries the activity's name, so each player keeps a separate cache.
    this.owner.cacheService.requestCache("Audio99357_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.owner.cacheServiceBound = false;
    this.owner.cacheTask = null;
  }
}
