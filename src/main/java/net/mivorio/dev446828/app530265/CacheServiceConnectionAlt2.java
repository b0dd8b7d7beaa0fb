/*
 * Keeps the Audio99385 owner's cache service reference and bound flag in step with the binding,
 * and asks the service for that owner's cache file once connected.
 */
package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2 implements ServiceConnection {

  final Audio99385 owner;

  CacheServiceConnectionAlt2(Audio99385 owner) {
    this.owner = owner;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    // Both casts fail with ClassCastException unless the binder is a ServiceBinder around an
    // AudioCacheService.
    ServiceBinder binder = (ServiceBinder) service;
    owner.cacheService = (AudioCacheService) binder.getService();
    owner.cacheServiceBound = true;
    owner.cacheService.requestCache("Audio99385_cache.dat");
    Audio99385.getAutoResume();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    owner.cacheServiceBound = false;
    owner.onCacheServiceLost();
    Audio99385.getAutoResume();
  }
}
