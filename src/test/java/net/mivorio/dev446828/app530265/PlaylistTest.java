/*
 * Tests Playlist's play order, navigation, matching, lookup and parceling, and the rows
 * PlaylistAdapter draws, on the Robolectric host. Each test makes fresh playlists with playlist(),
 * whose tracks have predictable URIs, titles and descriptions. Order is compared through uris(),
 * which reads every item by position, so the same tracks in a different order give a different
 * array. No state is shared between tests.
 */
package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Track i gets a URI ending in i, so order can be checked by URI alone. Track 0 has an empty
     * title, and each later track has "Track i" with description "d"+i; for count 3 the titles are
     * "", "Track 1" and "Track 2". Every playlist gets the id "id", so only the name and the
     * tracks can tell two of them apart.
     */
    static Playlist playlist(String name, int count) {
        ArrayList<AudioItem> tracks = new ArrayList<AudioItem>();
        for (int i = 0; i < count; i++) {
            tracks.add(new AudioItem("http://localhost:8765/audio/" + i + ".mp3", i == 0 ? "" : "Track " + i, "d" + i, TrackType.AUDIO));
        }
        return new Playlist("id", name, tracks);
    }

    /**
     * Reads the items at positions 0 to size-1, so after a shuffle the array shows the shuffled
     * order rather than the order the tracks were added in.
     */
    static String[] uris(Playlist p) {
        String[] uris = new String[p.size()];
        for (int i = 0; i < uris.length; i++) {
            uris[i] = p.getItem(i).getUri();
        }
        return uris;
    }

    @Test
    public void shuffleKeepsTheCurrentTrackAndSequentialRestoresTheOrder() {
        Playlist p = playlist("Audio99186/playlist", 20);
        String[] sequence = uris(p);
        // Index 7 is set first so the test can check that the same item stays current through the
        // shuffle and that index 7 comes back under SEQUENTIAL.
        p.setCurrentIndex(7);
        AudioItem current = p.getCurrentItem();
        p.setPlayOrder(PlayOrder.SHUFFLE);
        // Choosing SHUFFLE alone leaves the order as it was; only shuffle() moves the tracks.
        assertTrue(Arrays.equals(sequence, uris(p)));
        p.shuffle();
        // Twenty tracks have 20! possible orders, about 2.4e18, so a shuffle that happens to keep
        // the original order is too unlikely to make this assertion flaky.
        assertFalse(Arrays.equals(sequence, uris(p)));
        assertEquals(current, p.getCurrentItem());

        Playlist other = playlist("Audio99186/playlist", 20);
        // copyOrderFrom takes the other playlist's order when the tracks are the same, and returns
        // false when the track count differs, here 19 against 20.
        assertTrue(other.copyOrderFrom(p));
        assertTrue(Arrays.equals(uris(p), uris(other)));
        assertFalse(other.copyOrderFrom(playlist("Audio99186/playlist", 19)));

        // Going back to SEQUENTIAL restores the original order, and the current index follows the
        // current item back to 7.
        p.setPlayOrder(PlayOrder.SEQUENTIAL);
        assertTrue(Arrays.equals(sequence, uris(p)));
        assertEquals(7, p.getCurrentIndex());
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        Playlist p = playlist("a", 3);
        // A manual next on a fresh playlist returns true and lands on index 0.
        assertTrue(p.next(NextReason.MANUAL));
        assertEquals(0, p.getCurrentIndex());
        p.setCurrentIndex(2);
        // With repeat OFF, a completed track at the last index, 2, does not advance and next
        // returns false.
        assertFalse(p.next(NextReason.COMPLETED));
        assertEquals(2, p.getCurrentIndex());
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps forward from 2 to 0, and previous() then wraps back from 0 to 2.
        assertTrue(p.next(NextReason.COMPLETED));
        assertEquals(0, p.getCurrentIndex());
        p.previous();
        assertEquals(2, p.getCurrentIndex());

        p.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK replays the same index only when the track completed; a manual next still
        // advances, wrapping from 2 to 0.
        assertTrue(p.next(NextReason.COMPLETED));
        assertEquals(2, p.getCurrentIndex());
        assertTrue(p.next(NextReason.MANUAL));
        assertEquals(0, p.getCurrentIndex());

        p.setRepeatMode(RepeatMode.OFF);
        // With repeat OFF, previous() at index 0 stays at 0 instead of wrapping, and an empty
        // playlist cannot advance at all.
        p.previous();
        assertEquals(0, p.getCurrentIndex());
        assertTrue(p.isCurrentIndex(0));
        assertFalse(playlist("a", 0).next(NextReason.MANUAL));
    }

    @Test
    public void playlistsMatchByNameAndTracksAndItemsAreFoundByEqualityOrUri() {
        Playlist p = playlist("Audio99186/playlist", 5);
        Playlist shuffled = playlist("Audio99186/playlist", 5);
        shuffled.shuffle();
        // matches ignores order, so a shuffled copy still matches, but the names and the track
        // counts must be the same.
        assertTrue(p.matches(shuffled));
        assertFalse(p.matches(playlist("Audio99200/playlist", 5)));
        assertFalse(p.matches(playlist("Audio99186/playlist", 4)));

        AudioItem item = p.getItem(3);
        assertEquals(3, p.indexOf(item));
        // indexOf goes by item equality, and an item with the same URI but another title is not
        // equal, so -1; indexOfUri matches on the URI alone.
        assertEquals(-1, p.indexOf(new AudioItem(item.getUri(), "other", "", TrackType.AUDIO)));
        assertEquals(3, p.indexOfUri(item.getUri()));
        assertFalse(AudioItem.matches(AudioItem.empty(), item));
        // An index one past the end gives null instead of throwing.
        assertNull(p.getItem(5));
        // The folder is the part of the name before the slash.
        assertEquals("Audio99186", p.getFolder());
    }

    @Test
    public void parcelKeepsTracksOrderAndState() {
        ArrayList<AudioItem> tracks = new ArrayList<AudioItem>();
        // One track of each type, the first made with the longer constructor, so every field and
        // every type has to survive the parcel.
        tracks.add(new AudioItem("ep.mp3", "Ep", "desc", TrackType.AUDIO, "Host", "Show", "2015"));
        tracks.add(new AudioItem("a.mp3", "A", "", TrackType.ASSET));
        tracks.add(new AudioItem("http://localhost:8765/stream", "Live", "", TrackType.STREAM));
        Playlist p = new Playlist("id", "Audio99186/playlist", tracks);
        p.setCurrentIndex(1);
        // Shuffling after setting index 1 checks that the shuffled order and the current item both
        // carry over, along with the repeat mode, player state and id.
        p.shuffle();
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        p.setPlayerState(PlaybackState.Paused);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(p, 0);
        // The parcel has to be rewound before it is read, or reading would start after the written
        // data.
        parcel.setDataPosition(0);
        Playlist copy = (Playlist) parcel.readParcelable(Playlist.class.getClassLoader());
        assertTrue(Arrays.equals(uris(p), uris(copy)));
        // Whole items are compared, not only URIs, so each item's other fields must come back
        // equal.
        assertEquals(p.getItem(0), copy.getItem(0));
        assertEquals(p.getCurrentItem(), copy.getCurrentItem());
        assertEquals(RepeatMode.ALL_TRACKS, copy.getRepeatMode());
        assertEquals(PlaybackState.Paused, copy.getPlayerState());
        assertEquals("id", copy.getId());
        // The stream is looked up by URI because the shuffle has moved it.
        assertTrue(copy.getItem(copy.indexOfUri("http://localhost:8765/stream")).getTrackType().isLiveStream());
    }

    @Test
    public void adapterShowsTheTitleOrElseTheUriAndTheDescription() {
        Playlist p = playlist("a", 2);
        // Each row is inflated fresh, with no view to reuse, into a plain FrameLayout parent.
        PlaylistAdapter adapter = new PlaylistAdapter(RuntimeEnvironment.getApplication(), p, R.layout.audio_list_row_audio99186);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Track 0 has an empty title, so its title row shows the URI instead.
        assertEquals(p.getItem(0).getUri(), ((TextView) adapter.getView(0, null, parent).findViewById(R.id.row_title)).getText().toString());
        assertEquals("Track 1", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.row_title)).getText().toString());
        assertEquals("d1", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.row_description)).getText().toString());
    }
}
