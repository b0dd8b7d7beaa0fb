/*
 * Mutable record for one cache entry, whose fields the store, the saver and the sync task read and
 * write directly.
 */
package net.mivorio.dev446828.app530265;

/**
 * One cache entry. fileName is relative to the cache directory; progress is the saved position.
 */
final class CacheItem {
	CacheState state = CacheState.NONE;
	boolean downloaded;
	String fileName = "";
	int progress;

	static CacheItem empty() {
		return new CacheItem();
	}

	CacheState getState() {
		return state;
	}

	/**
	 * True while the entry is marked as having its file in the cache.
	 */
	boolean isCached() {
		// Reads only the flag; state is not consulted.
		return downloaded;
	}
}
