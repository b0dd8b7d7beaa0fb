/*
 * Relays cache state changes from an AudioCacheService's listener to that service's broadcast.
 */
package net.mivorio.dev446828.app530265;

/**
 * Broadcasts each state change of the service's first map as STATUS_CHANGE.
 */
final class ServiceCacheListener implements AudioCacheListener {
	final AudioCacheService service;

	ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStateChanged(String uri, CacheState state) {
		// The uri and the new state pass through unchanged.
		service.broadcastStatusChange(uri, state);
	}
}
