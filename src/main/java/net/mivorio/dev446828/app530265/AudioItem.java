/*
 * Immutable parcelable description of a playlist track, passed between pages and the playback
 * service. The asset, cacheable and URL-shared flags come from the TrackType. Equality compares
 * every field, and that is how playlists and the sync task find the current track.
 */
package net.mivorio.dev446828.app530265;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist. Its URI is an asset path under the playlist's folder, or a URL. The
 * track type tells the kind and the flags; an expanded podcast episode also carries the feed's
 * artist, album (the podcast's title) and year.
 */
public final class AudioItem implements Parcelable {
    /**
     * Raw type; AudioItemCreator rebuilds items by reading the seven strings in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    private final String uri;
    private final String title;
    private final String description;
    private final TrackType trackType;
    private final String artist;
    private final String album;
    private final String year;

    AudioItem(String uri, String title, String description, TrackType trackType) {
        // The short form fills artist, album and year with empty strings rather than null.
        this(uri, title, description, trackType, "", "", "");
    }

    AudioItem(String uri, String title, String description, TrackType trackType, String artist,
            String album, String year) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.trackType = trackType;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    AudioItem(Parcel in) {
        // Arguments are evaluated left to right, so the reads follow the write order;
        // TrackType.valueOf throws on a name the enum does not hold.
        this(in.readString(), in.readString(), in.readString(), TrackType.valueOf(in.readString()),
                in.readString(), in.readString(), in.readString());
    }

    /** A placeholder with an empty URI, equal to no real track. */
    static AudioItem empty() {
        return new AudioItem("", "", "", TrackType.AUDIO);
    }

    String getUri() {
        return uri;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    TrackType getTrackType() {
        return trackType;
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

    boolean isAsset() {
        return trackType.isAsset();
    }

    boolean isCacheable() {
        return trackType.isCacheable();
    }

    boolean isUrlShared() {
        return trackType.isUrlShared();
    }

    boolean matches(AudioItem other) {
        // Same as equals: all seven fields must match, so two items with one URI but different
        // titles do not match.
        return equals(other);
    }

    /** False when a is null. */
    static boolean matches(AudioItem a, AudioItem b) {
        return a != null && a.equals(b);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AudioItem)) {
            return false;
        }
        AudioItem other = (AudioItem) o;
        return TextUtils.equals(uri, other.uri) && TextUtils.equals(title, other.title)
                && TextUtils.equals(description, other.description) && trackType == other.trackType
                && TextUtils.equals(artist, other.artist) && TextUtils.equals(album, other.album)
                && TextUtils.equals(year, other.year);
    }

    @Override
    public int hashCode() {
        // Hashes only the URI. This stays consistent with equals because equal items have equal
        // URIs, and items that share a URI land in the same bucket.
        return uri == null ? 0 : uri.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the AudioItem(Parcel) constructor; trackType is written by name so
        // that valueOf can restore it.
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(trackType.name());
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(year);
    }
}
