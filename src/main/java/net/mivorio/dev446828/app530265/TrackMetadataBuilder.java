/*
 * Collects tags with chained setters: each setter stores one tag and returns this, and build
 * passes the current values to a new TrackInfo. A tag that is never set stays null, which matches
 * TrackInfo's rule for a missing tag.
 */
package net.mivorio.dev446828.app530265;

/**
 * Collects the tags read from a track, then builds its TrackInfo.
 */
final class TrackMetadataBuilder {

    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    TrackMetadataBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    TrackMetadataBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    TrackMetadataBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    TrackMetadataBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    /**
     * In milliseconds, as MediaMetadataRetriever gives it.
     */
    TrackMetadataBuilder setDuration(String duration) {
        this.duration = duration;
        return this;
    }

    TrackMetadataBuilder setGenre(String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * Leaves the fields as they are, so calling build again, or after more setters, gives another
     * TrackInfo with the values at that moment.
     */
    TrackInfo build() {
        return new TrackInfo(title, artist, album, year, duration, genre);
    }
}
