/*
 * Parses a track-type name and answers the per-kind questions the pages ask, so callers test a
 * capability rather than compare constants.
 */
package net.mivorio.dev446828.app530265;

import java.util.Locale;

/**
 * The kind of a track, as named in a page's track-types array ("asset", "audio", "stream",
 * "podcast"): an audio file in the APK assets under the playlist's folder, an audio file on a
 * server, a live stream, or a podcast feed that the playlist manager expands into its episodes.
 */
enum TrackType {
    ASSET,
    AUDIO,
    STREAM,
    PODCAST;

    /**
     * Trims and upper-cases with Locale.US, so " stream " gives STREAM; an unknown name throws
     * IllegalArgumentException and a null name throws NullPointerException.
     */
    static TrackType parse(String name) {
        return valueOf(name.trim().toUpperCase(Locale.US));
    }

    boolean isLiveStream() {
        return this == STREAM;
    }

    boolean isAsset() {
        return this == ASSET;
    }

    /** Only a server's audio file can be downloaded to the cache. */
    boolean isCacheable() {
        return this == AUDIO;
    }

    /** An asset's path means nothing outside the app, so only remote URLs are shared. */
    boolean isUrlShared() {
        return this == AUDIO || this == STREAM;
    }

    boolean isExpandable() {
        return this == PODCAST;
    }
}
