/*
 * Holds lookup tables that turn the ordinal of a PlayOrder, PlaylistStatus, PlaybackState or
 * RepeatMode constant into a case number starting at 1. Each array is sized by its enum's values()
 * and filled once by the static block when the class loads. Constants not named here keep 0, and
 * PlayOrderSwitchMaps holds the same numbers.
 */
package net.mivorio.dev446828.app530265;

final class ErrorCodeSwitchMaps {
	static final int[] playOrder = new int[PlayOrder.values().length];
	static final int[] playlistStatus;
	static final int[] playbackState;
	static final int[] repeatMode;

	static {
		// Each store is guarded on its own, so a NoSuchFieldError for a missing constant skips
		// only that entry; if SHUFFLE were absent, SEQUENTIAL would still map to 1.
		try {
			playOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			playOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		playlistStatus = new int[PlaylistStatus.values().length];
		try {
			playlistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			playlistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			playlistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		// Example: playbackState[PlaybackState.Paused.ordinal()] yields 4, while a constant not
		// listed here yields 0.
		playbackState = new int[PlaybackState.values().length];
		try {
			playbackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			playbackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			playbackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			playbackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		repeatMode = new int[RepeatMode.values().length];
		try {
			repeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
