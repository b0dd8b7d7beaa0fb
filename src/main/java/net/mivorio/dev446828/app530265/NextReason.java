/*
 * Playlist.next tests only for MANUAL, so every other reason counts as an ended track.
 */
package net.mivorio.dev446828.app530265;

/**
 * Why a playlist moves to its next track: the user asked for it, or the current track ended. Only
 * an ended track is repeated under RepeatMode.ONE_TRACK.
 */
enum NextReason {
    MANUAL,
    COMPLETED
}
