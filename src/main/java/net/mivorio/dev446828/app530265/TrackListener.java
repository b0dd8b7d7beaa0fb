/*
 * Only onError is abstract, so every implementation supplies it, and every result ends at
 * onResult.
 */
package net.mivorio.dev446828.app530265;

/**
 * Receives the outcome of a MetadataLoadTask on the main thread. The task calls onLoaded; each
 * result callback passes the result on to the next, so an implementation overrides whichever one
 * of the three it names.
 */
interface TrackListener {

    /**
     * The station could not be read. code is one of the MetadataLoadTask.ERROR_ codes; a result
     * follows.
     */
    void onError(String url, int code);

    default void onLoaded(LoadResult result) {
        onTrackLoaded(result);
    }

    default void onTrackLoaded(LoadResult result) {
        onResult(result);
    }

    /**
     * End of the chain; left empty, a result that reaches it is dropped.
     */
    default void onResult(LoadResult result) {
    }
}
