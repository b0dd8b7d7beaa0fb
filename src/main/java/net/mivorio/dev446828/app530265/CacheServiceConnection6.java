/*
 * Binds the owner to the cache service. On connect it stores the service, marks it bound and asks
 * it to load this owner's cache file. On disconnect it clears the bound flag and drops the owner's
 * cache task reference, leaving the cacheService field as it was.
 */
package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection
{
  final Audio99357 owner;

  CacheServiceConnection6(Audio99357 owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder serviceBinder)
  {
    this.owner.cacheService = ((AudioCacheService)((ServiceBinder)serviceBinder).getService());
    this.owner.cacheServiceBound = true;
    this.owner.cacheService.requestCache("Audio99357_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentName)
  {
    this.owner.cacheServiceBound = false;
    this.owner.cacheTask = null;
  }
}
