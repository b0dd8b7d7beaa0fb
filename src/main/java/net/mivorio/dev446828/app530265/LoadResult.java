/*
 * Carries a loaded station status to the code that shows it, such as TrackListener.onLoaded and
 * applyTrackInfo. Every value is fixed at construction and read through getters.
 */
package net.mivorio.dev446828.app530265;

/**
 * A live station's status, as its status page reports it: source status, current, peak, max and
 * unique listeners, bitrate and the song on air.
 */
final class LoadResult {

    /**
     * Shared, so callers can tell "no result" apart by identity.
     */
    private static final LoadResult EMPTY = new LoadResult(0, 0, 0, 0, 0, 0, "");

    /**
     * All fields are final and set once in the constructor, so a LoadResult can be passed between
     * threads and kept without copying.
     */
    private final int status;
    private final int currentListeners;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    /**
     * The current listener count comes before status, unlike the field order, so callers must pass
     * the arguments in this order. In EMPTY every count, the status and the bitrate are 0, and the
     * title is "".
     */
    LoadResult(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners,
            int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * Returns the same instance on every call, never a new one.
     */
    static LoadResult empty() {
        return EMPTY;
    }

    /**
     * Nonzero while the station's source is on air.
     */
    int getStatus() {
        return status;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    /**
     * In kbps.
     */
    int getBitrate() {
        return bitrate;
    }

    /**
     * Never null; empty when nothing is on air.
     */
    String getSongTitle() {
        return songTitle;
    }
}
