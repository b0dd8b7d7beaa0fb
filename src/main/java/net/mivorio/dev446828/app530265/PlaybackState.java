/*
 * Playlist also parcels playerState by name and reads it back with valueOf.
 */
package net.mivorio.dev446828.app530265;

/**
 * The player state the audio service broadcasts by name, so the names must stay as they are.
 */
enum PlaybackState {
    Preparing,
    Stopped,
    Playing,
    Paused
}
