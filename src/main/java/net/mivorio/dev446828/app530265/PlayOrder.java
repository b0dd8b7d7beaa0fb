/*
 * setPlayOrder restores the original order for SEQUENTIAL; the SHUFFLE order comes from shuffle().
 */
package net.mivorio.dev446828.app530265;

/**
 * The order a playlist plays and lists its tracks in. Stored by name.
 */
enum PlayOrder {
    SEQUENTIAL,
    SHUFFLE
}
