/*
 * Lists the stages of a manager's load, expand and save work. Each stage has a success and an
 * error outcome; load and expand also have a cancelled outcome.
 */
package net.mivorio.dev446828.app530265;

/**
 * The progress of a playlist manager. The managers persist it by name, so the names must stay.
 */
enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    CANCELLED_EXPANDING,
    ERROR_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
