/*
 * Lifecycle states the wrapper records as MediaPlayer calls and callbacks succeed or fail.
 */
package net.mivorio.dev446828.app530265;

public enum PlayerState {
    IDLE,
    ERROR,
	
	INITIALIZED,
	PREPARING,
	PREPARED,
	
	STARTED,
	STOPPED,

	PLAYBACK_COMPLETED,
	PAUSED,

	RELEASING,
	RELEASED;
}
