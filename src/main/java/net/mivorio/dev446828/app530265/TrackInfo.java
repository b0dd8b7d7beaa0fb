/*
 * Holds the six tag strings of one track and never changes them. TrackMetadataBuilder.build
 * creates one, and StreamInfoLoadTask returns one or the shared empty instance.
 */
package net.mivorio.dev446828.app530265;

/**
 * The tags of one track. A tag the track does not carry is null.
 */
final class TrackInfo {

    /**
     * Shared by every empty() call. Its tags are empty strings rather than null, so an unreadable
     * track differs from one that merely lacks a tag.
     */
    private static final TrackInfo EMPTY = new TrackInfo("", "", "", "", "", "");

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    /**
     * Stores the tags as given, nulls included, with no check.
     */
    TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /**
     * Stands for a track whose tags could not be read: every tag is empty.
     */
    static TrackInfo empty() {
        // Always the same instance, so an identity comparison with empty() picks out the fallback.
        return EMPTY;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    String getGenre() {
        return genre;
    }
}
