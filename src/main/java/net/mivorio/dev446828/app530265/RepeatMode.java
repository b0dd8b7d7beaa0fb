/*
 * Lists the three end-of-track behaviours; PlaylistFile saves and restores the value by name.
 */
package net.mivorio.dev446828.app530265;

/**
 * What a playlist does at a track's end: nothing, play the same track again, or wrap around at the
 * last track. Stored by name.
 */
enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
