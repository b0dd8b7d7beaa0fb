/*
 * Names the only origin a playlist can have; PlaylistFile saves and restores it by name.
 */
package net.mivorio.dev446828.app530265;

/**
 * Where a playlist's tracks come from. AUTOMATIC: the page's bundled track arrays, expanded by its
 * playlist manager where they name a feed.
 */
enum PlaylistSource {
    AUTOMATIC
}
