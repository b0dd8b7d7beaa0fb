package net.mivorio.dev446828.app530265;

/**
 * Maps each enum constant's ordinal to a fixed case number starting at 1. A constant with no entry
 * keeps 0, which matches no case, so a switch over these arrays falls to its default for it.
 */
final class PlayOrderSwitchMaps {
	static final int[] playOrder = new int[PlayOrder.values().length];
	static final int[] playlistError;
	static final int[] playbackState;
	static final int[] repeatMode;

	static {
		// Each lookup sits in its own try so that a constant missing from its enum throws
		// NoSuchFieldError only for that slot. The other slots still fill and class initialization
		// still completes.
		try {
			playOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError localNoSuchFieldError1) {
		}
		try {
			playOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError localNoSuchFieldError2) {
		}
		playlistError = new int[PlaylistStatus.values().length];
		try {
			playlistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError localNoSuchFieldError3) {
		}
		try {
			playlistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError localNoSuchFieldError4) {
		}
		try {
			playlistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError localNoSuchFieldError5) {
		}
		playbackState = new int[PlaybackState.values().length];
		try {
			playbackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError localNoSuchFieldError6) {
		}
		try {
			playbackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError localNoSuchFieldError7) {
		}
		try {
			playbackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError localNoSuchFieldError8) {
		}
		try {
			playbackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError localNoSuchFieldError9) {
		}
		repeatMode = new int[RepeatMode.values().length];
		try {
			repeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError localNoSuchFieldError10) {
		}
		try {
			repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError localNoSuchFieldError11) {
		}
		try {
			repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError localNoSuchFieldError12) {
		}
	}
}
