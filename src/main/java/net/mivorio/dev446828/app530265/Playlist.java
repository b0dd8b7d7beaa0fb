/*
 * Holds a page's tracks twice over: tracks keeps the order they were built in, and order is a
 * permutation mapping each list position to a track. Everything outside the class works in
 * positions: getItem maps them through order, next and previous move currentIndex according to the
 * repeat mode, and reorder keeps the same track current whenever order is replaced. The whole
 * state crosses processes as a Parcel, written and read field by field in one fixed order.
 */
package net.mivorio.dev446828.app530265;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A page's tracks, listed and played in its play order, with the current track and the repeat
 * mode. The tracks keep their original order; a shuffle only changes the order they are listed in,
 * so position i is the track order[i]. Every index taken or returned is such a position, -1 for
 * none.
 */
public final class Playlist implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PlaylistCreator();
    /**
     * One generator shared by every playlist's shuffle.
     */
    private static final Random random = new Random();

    final String id;
    /** A path such as "Audio99186/playlist_530265_446828_99186"; its folder holds the assets. */
    final String name;
    String owner = "";
    PlaylistSource source = PlaylistSource.AUTOMATIC;
    final ArrayList<AudioItem> tracks;
    /**
     * Always as long as tracks. Example: tracks A, B, C with order {2, 0, 1} are listed as C, A,
     * B, and position 0 is track 2.
     */
    int[] order;
    PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    PlaybackState playerState = PlaybackState.Stopped;
    /**
     * A position in order, not an index into tracks; -1 when no track is current.
     */
    int currentIndex = -1;
    int playbackPosition;

    Playlist(String id, String name, List<AudioItem> tracks) {
        this.id = id;
        this.name = name;
        // The list is copied and order starts as the identity, so position i is track i.
        this.tracks = new ArrayList<AudioItem>(tracks);
        this.order = new int[tracks.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
    }

    Playlist(Parcel in) {
        id = in.readString();
        name = in.readString();
        owner = in.readString();
        // valueOf throws on an unknown name, so each enum's names must match those written by
        // writeToParcel.
        source = PlaylistSource.valueOf(in.readString());
        tracks = new ArrayList<AudioItem>();
        in.readTypedList(tracks, AudioItem.CREATOR);
        order = in.createIntArray();
        playOrder = PlayOrder.valueOf(in.readString());
        repeatMode = RepeatMode.valueOf(in.readString());
        playerState = PlaybackState.valueOf(in.readString());
        currentIndex = in.readInt();
        playbackPosition = in.readInt();
    }

    /**
     * True when an entry of the track-types array is expandable and names a file, so the playlist
     * is built by its manager and not straight from the arrays.
     */
    static boolean isExpandable(Context context, int trackTypesResId, int trackFilesResId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(trackTypesResId);
        String[] files = res.getStringArray(trackFilesResId);
        for (int i = 0; i < types.length; i++) {
            // files must have at least as many entries as types, since both are read at index i.
            if (TrackType.parse(types[i]).isExpandable() && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    /** Called before a page compares its list with the service's; the lists keep no state for it. */
    static void sync() {
    }

    String getId() {
        return id;
    }

    String getName() {
        return name;
    }

    /** The folder part of the name, "" when it has none: "Audio99186/playlist" gives "Audio99186". */
    String getFolder() {
        int slash = name.lastIndexOf('/');
        return slash < 0 ? "" : name.substring(0, slash);
    }

    int size() {
        return tracks.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < order.length;
    }

    /** Null for an invalid index. */
    AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(order[index]) : null;
    }

    /** The key the cache service knows the row's track by: its URI. */
    String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item == null ? null : item.getUri();
    }

    int indexOf(AudioItem item) {
        for (int i = 0; i < order.length; i++) {
            // Returns the first position whose track equals item, compared by AudioItem.equals.
            if (getItem(i).equals(item)) {
                return i;
            }
        }
        return -1;
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < order.length; i++) {
            if (TextUtils.equals(getItem(i).getUri(), uri)) {
                return i;
            }
        }
        return -1;
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        currentIndex = index;
    }

    boolean isCurrentIndex(int index) {
        // -1 is never current, even when currentIndex is -1.
        return index != -1 && index == currentIndex;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Moves to the next position and says whether there is a track to play there. Under ONE_TRACK a
     * track that ended stays current. Past the last track the list wraps around unless repeat is
     * OFF, where it stays on the last track and returns false. With no current track it moves to
     * the first.
     */
    boolean next(NextReason reason) {
        if (order.length == 0) {
            return false;
        }
        // When repeating one track, an ended track returns true without moving, but a manual next
        // still advances.
        if (repeatMode == RepeatMode.ONE_TRACK && reason != NextReason.MANUAL && isValidIndex(currentIndex)) {
            return true;
        }
        // Example with 3 tracks: current 2 goes to 0 unless repeat is OFF, where it stays at 2 and
        // false is returned; current -1 becomes 0.
        if (currentIndex + 1 < order.length) {
            currentIndex++;
        } else if (repeatMode != RepeatMode.OFF) {
            currentIndex = 0;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Moves to the previous position. Before the first track it wraps around to the last unless
     * repeat is OFF, where it stays on the first.
     */
    void previous() {
        // Example with 3 tracks: current 0 goes to 2 unless repeat is OFF, where the third branch
        // keeps it at 0; current -1 becomes 0; an empty list keeps -1.
        if (currentIndex > 0) {
            currentIndex--;
        } else if (repeatMode != RepeatMode.OFF && currentIndex == 0) {
            currentIndex = order.length - 1;
        } else if (order.length > 0) {
            currentIndex = 0;
        }
    }

    PlayOrder getPlayOrder() {
        return playOrder;
    }

    /** SEQUENTIAL puts the tracks back in their order; SHUFFLE leaves the shuffling to shuffle(). */
    void setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        if (playOrder == PlayOrder.SEQUENTIAL) {
            // The identity order goes through reorder so the current track stays current.
            int[] sequence = new int[order.length];
            for (int i = 0; i < sequence.length; i++) {
                sequence[i] = i;
            }
            reorder(sequence);
        }
    }

    /** Lists the tracks in a new random order; the current track stays current. */
    void shuffle() {
        int[] shuffled = order.clone();
        // A Fisher–Yates pass over a copy: each slot, working back from the end, swaps with a
        // random slot at or before it.
        for (int i = shuffled.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int t = shuffled[i];
            shuffled[i] = shuffled[j];
            shuffled[j] = t;
        }
        reorder(shuffled);
    }

    /**
     * Takes the other playlist's order when both hold the same tracks, so both list them alike, and
     * says whether it could.
     */
    boolean copyOrderFrom(Playlist other) {
        // tracks.equals compares the built order element by element, so the same tracks built in
        // another order do not match; the clone keeps the two lists from sharing one array.
        if (other == null || !tracks.equals(other.tracks)) {
            return false;
        }
        reorder(other.order.clone());
        return true;
    }

    private void reorder(int[] newOrder) {
        // Maps the current position to its track, swaps in the new order, then finds that track's
        // new position. Example: with order {0, 1, 2}, current position 1 is track 1; with the new
        // order {1, 2, 0} track 1 sits at position 0, so currentIndex becomes 0. With no current
        // track it stays -1.
        int track = isValidIndex(currentIndex) ? order[currentIndex] : -1;
        order = newOrder;
        currentIndex = -1;
        for (int i = 0; i < order.length; i++) {
            if (order[i] == track) {
                currentIndex = i;
            }
        }
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    PlaybackState getPlayerState() {
        return playerState;
    }

    void setPlayerState(PlaybackState playerState) {
        this.playerState = playerState;
    }

    int getPlaybackPosition() {
        return playbackPosition;
    }

    /**
     * True when the other list is the same playlist: the same name and the same tracks, whatever
     * their order, current track or player state.
     */
    boolean matches(Playlist other) {
        // id, owner, source and repeat mode are not compared.
        return other != null && TextUtils.equals(name, other.name) && tracks.equals(other.tracks);
    }

    boolean isSameInstance(Object other) {
        return this == other;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the order of the reads in the Parcel constructor.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(owner);
        dest.writeString(source.name());
        dest.writeTypedList(tracks);
        dest.writeIntArray(order);
        dest.writeString(playOrder.name());
        dest.writeString(repeatMode.name());
        dest.writeString(playerState.name());
        dest.writeInt(currentIndex);
        dest.writeInt(playbackPosition);
    }
}
