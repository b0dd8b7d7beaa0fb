/*
 * Called from AudioCacheMap.setState while it holds the map's lock, and only on real changes.
 */
package net.mivorio.dev446828.app530265;

/**
 * Told by the cache map whenever an entry's state changes.
 */
interface AudioCacheListener {
	void onStateChanged(String uri, CacheState state);
}
