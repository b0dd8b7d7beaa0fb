/*
 * Contract for the keyed store that pages and the sync task use to read and update each track's
 * download flag, file name, progress and cache or play state.
 */
package net.mivorio.dev446828.app530265;

/**
 * The audio cache: one entry per track uri. Every setter creates the entry when it is missing.
 */
interface AudioCacheStore {
	void setListener(AudioCacheListener listener);
	CacheItem getItem(String key);
	boolean hasItem(String key);
	boolean isCached(String uri);
	String getDirectory();
	CacheState getState(String uri);
	void setState(String uri, CacheState state);
	String getFilePath(String uri);
	void setFileName(String uri, String fileName);
	String getCachePath(String uri);
	String getCacheFileName(String uri);
	void setProgress(String uri, int progress);
	/**
	 * Updates progress and state in one call instead of two separate setter calls.
	 */
	void setProgressWithState(String uri, int progress, CacheState state);
	void setDownloaded(String uri, boolean downloaded);
}
