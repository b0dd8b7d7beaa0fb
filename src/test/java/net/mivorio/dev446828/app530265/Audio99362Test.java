/*
 * Tests Audio99362 and provides openAndTap and assertListsAndPlays, which Audio99385Test reuses
 * for its own page. openAndTap opens a page, clicks a row and runs what the click started.
 * assertListsAndPlays then compares the row titles and checks that the audio service and the
 * page's controls both show that track playing. The reconnect test hands the audio service a
 * playlist, restarts the page, and sees which playlist instance the page keeps.
 */
package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Audio99362Test {

    /** Opens the page from the main menu and taps a row, running what the tap started. */
    static <T extends android.app.ListActivity> T openAndTap(Class<T> page, int row) throws Exception {
        T activity = AudioPageTesting.open(page).get();
        ListView list = activity.getListView();
        // Passing the adapter's own view makes the click reach the list's item-click handler with
        // the row as both position and id. The started services are run so that playback really
        // begins.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AudioPageTesting.runStartedServices();
        return activity;
    }

    /** Asserts the rows' titles, then that the tapped row plays and the page shows it playing. */
    static void assertListsAndPlays(android.app.ListActivity page, String playing, String... titles) {
        ListView list = page.getListView();
        String[] listed = new String[list.getAdapter().getCount()];
        for (int i = 0; i < listed.length; i++) {
            listed[i] = ((AudioItem) list.getAdapter().getItem(i)).getTitle();
        }
        assertEquals(Arrays.asList(titles), Arrays.asList(listed));
        assertEquals(PlaybackState.Playing, AudioPageTesting.audioService.getState());
        assertEquals(playing, AudioPageTesting.audioService.getCurrentItem().getTitle());
        assertEquals(playing, ((TextView) page.findViewById(R.id.track_title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.pause).getVisibility());
        // While a track plays, Play is expected GONE, not merely INVISIBLE.
        assertEquals(View.GONE, page.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void opensFromTheMenuListsItsTracksWithThePodcastsEpisodesAndPlaysATappedOne() throws Exception {
        Audio99362 page = openAndTap(Audio99362.class, 2);
        assertListsAndPlays(page, "Stand-in Episode",
                "Stand-in Tone", "Stand-in Station", "Stand-in Episode", "The Opening", "The Episode");
        assertEquals(2, AudioPageTesting.audioService.getPlaylist().getCurrentIndex());
    }

    @Test
    public void onReconnectThePageTakesTheServicesMatchingPlaylistAndKeepsItsOwnAgainstAnother() throws Exception {
        ActivityController<Audio99362> controller = AudioPageTesting.open(Audio99362.class);
        Audio99362 page = controller.get();
        // Writing the page's playlist to a Parcel and reading it back gives a separate Playlist
        // object, so assertSame can tell which instance the page holds.
        Parcel parcel = Parcel.obtain();
        page.playlist.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Playlist copy = new Playlist(parcel);
        AudioPageTesting.audioService.setPlaylist(copy);
        // A full pause-to-resume cycle makes the page reconnect to the service and compare the
        // service's playlist with its own; with the copy set, the page is expected to adopt it.
        controller.pause().stop().restart().start().resume();
        AudioPageTesting.idle();
        assertSame(copy, page.playlist);

        // This playlist has a different name and path, so after the next reconnect the page must
        // keep the copy it took earlier rather than adopt this one.
        AudioPageTesting.audioService.setPlaylist(new Playlist("other", "Other/list",
                Arrays.asList(new AudioItem("other.mp3", "Other", "", TrackType.ASSET))));
        controller.pause().stop().restart().start().resume();
        AudioPageTesting.idle();
        assertSame(copy, page.playlist);
    }
}
