/*
 * Tracks the owner's cache service binding: connecting stores the service and marks it bound, and
 * disconnecting clears that flag and notifies the owner.
 */
package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {

  final Audio99362 owner;

  CacheServiceConnection7(Audio99362 owner) {
    this.owner = owner;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    // Both casts throw ClassCastException unless the binder is a ServiceBinder that wraps an
    // AudioCacheService.
    ServiceBinder binder = (ServiceBinder) service;
    owner.cacheService = (AudioCacheService) binder.getService();
    owner.cacheServiceBound = true;
    owner.cacheService.requestCache("Audio99362_cache.dat");
    Audio99362.getAutoResume();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    owner.cacheServiceBound = false;
    owner.onCacheServiceLost();
    Audio99362.getAutoResume();
  }
}
