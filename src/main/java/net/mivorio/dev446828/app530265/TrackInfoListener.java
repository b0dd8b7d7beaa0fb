/*
 * Both methods have defaults, so an implementation overrides whichever it uses; if it overrides
 * neither, the tags are dropped.
 */
package net.mivorio.dev446828.app530265;

/**
 * Receives a track's tags from MetadataTask or StreamInfoLoadTask on the main thread. The tasks
 * call onTrackInfo, which passes the tags on to onInfoLoaded unless an implementation overrides it.
 */
interface TrackInfoListener {

    default void onTrackInfo(TrackInfo info) {
        onInfoLoaded(info);
    }

    default void onInfoLoaded(TrackInfo info) {
    }
}
