/*
 * Package-private choice between streaming media and downloading it before playback.
 */
package net.mivorio.dev446828.app530265;

enum StreamingMode {
	STREAM,
	DOWNLOAD_AND_PLAY
}
