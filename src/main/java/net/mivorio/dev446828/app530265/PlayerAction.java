/*
 * Each constant holds a trackable flag and its own EnumSet of allowed states, filled from the
 * constructor's varargs. isAllowedIn is a set lookup and isTrackable returns the flag, so checking
 * a call against the player's current state before making it takes one lookup.
 */
package net.mivorio.dev446828.app530265;

import static net.mivorio.dev446828.app530265.PlayerState.ERROR;
import static net.mivorio.dev446828.app530265.PlayerState.IDLE;
import static net.mivorio.dev446828.app530265.PlayerState.INITIALIZED;
import static net.mivorio.dev446828.app530265.PlayerState.PAUSED;
import static net.mivorio.dev446828.app530265.PlayerState.PLAYBACK_COMPLETED;
import static net.mivorio.dev446828.app530265.PlayerState.PREPARED;
import static net.mivorio.dev446828.app530265.PlayerState.PREPARING;
import static net.mivorio.dev446828.app530265.PlayerState.STARTED;
import static net.mivorio.dev446828.app530265.PlayerState.STOPPED;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * The MediaPlayer calls MediaPlayerWrapper makes, each with the states MediaPlayer's state diagram
 * allows it in. No call is allowed while releasing or released, when there is no player. Trackable
 * actions are the ones that move the player to another state.
 */
public enum PlayerAction {
    /**
     * NONE is given no states, so it is allowed in none and isAllowedIn is false for every state.
     */
    NONE(false),
    SET_VOLUME(false, IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    SEEK_TO(false, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    SET_DATA_SOURCE(true, IDLE),
    PREPARE_ASYNC(true, INITIALIZED, STOPPED),
    START(true, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    IS_PLAYING(false, IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
    SET_LOOPING(false, IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
    PAUSE(true, STARTED, PAUSED, PLAYBACK_COMPLETED),
    /**
     * Only RESET and RELEASE are allowed in ERROR or PREPARING; every other call made in those
     * states fails the check.
     */
    RESET(true, IDLE, ERROR, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, PLAYBACK_COMPLETED, PAUSED),
    RELEASE(true, IDLE, ERROR, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, PLAYBACK_COMPLETED, PAUSED),
    GET_CURRENT_POSITION(false, IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
    GET_DURATION(false, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED);

    private final boolean trackable;
    /**
     * An instance field initialized for each constant before the constructor body runs, so no two
     * constants share a set.
     */
    private final EnumSet<PlayerState> allowedStates = EnumSet.noneOf(PlayerState.class);

    PlayerAction(boolean trackable, PlayerState... allowedStates) {
        this.trackable = trackable;
        // Empty varargs leave the set empty.
        this.allowedStates.addAll(Arrays.asList(allowedStates));
    }

    public final boolean isTrackable() {
        return trackable;
    }

    public final boolean isAllowedIn(PlayerState state) {
        return allowedStates.contains(state);
    }
}
