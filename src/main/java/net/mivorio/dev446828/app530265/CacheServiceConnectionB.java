/*
 * Binds the player to the cache service. On connect it stores the service, marks it bound and asks
 * it to load this player's own cache file. On disconnect it clears the bound flag and drops the
 * player's cache task reference, leaving the cacheService field set.
 */
package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB implements ServiceConnection
{
  final Audio99358 player;

  CacheServiceConnectionB(Audio99358 player)
  {
    this.player = player;
  }

  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder serviceBinder)
  {
    this.player.cacheService = ((AudioCacheService)((ServiceBinder)serviceBinder).getService());
    this.player.cacheServiceBound = true;
    this.player.cacheService.requestCache("Audio99358_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentName)
  {
    this.player.cacheServiceBound = false;
    this.player.cacheTask = null;
  }
}
