/*
 * A single enum that mixes download and play states, so one field per entry holds either kind.
 */
package net.mivorio.dev446828.app530265;

/**
 * State of one cache entry: where its download stands (NONE to ERROR) and, once the track is
 * played, how it plays (PLAYING to STOPPED). The name is broadcast as extra.STATUS.
 */
enum CacheState {
	NONE,
	READY,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,

	/**
	 * The play states go into the same field as the download states and replace them.
	 */
	PLAYING,
	STREAMING,
	PAUSED,
	STOPPED
}
