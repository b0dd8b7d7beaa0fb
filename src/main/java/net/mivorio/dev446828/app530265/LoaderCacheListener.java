/*
 * Forwards each cache state change reported for a uri to the service's STATUS_CHANGE broadcaster,
 * reaching it through the receiver this listener was built with.
 */
package net.mivorio.dev446828.app530265;

/**
 * Broadcasts each state change of a map loaded by AudioCacheLoader as STATUS_CHANGE.
 */
final class LoaderCacheListener implements AudioCacheListener {
	/**
	 * Only its service field is used.
	 */
	final AudioCacheService$AudioCacheLoaderReceiver receiver;

	LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStateChanged(String uri, CacheState state) {
		receiver.service.broadcastStatusChange(uri, state);
	}
}
