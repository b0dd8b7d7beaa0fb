/*
 * Robolectric check that the Audio104742 page, opened through AudioPageTesting, lists five tracks
 * and plays the one tapped. After the tap, runStartedServices lets the shared audioService act,
 * and then the service, the title view and the play/pause buttons must all agree on row 2.
 */
package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio104742Test {

    /**
     * Reads a TextView's current text by id. It is static and package-visible because
     * Audio95533Test reuses it.
     */
    static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void opensFromTheMenuListsItsTracksAndPlaysATappedOne() throws Exception {
        Audio104742 page = AudioPageTesting.open(Audio104742.class).get();
        ListView list = page.getListView();
        // The podcast entry was expanded by the page's manager into its two episodes.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Stand-in Station", ((AudioItem) list.getAdapter().getItem(1)).getTitle());
        assertEquals("The Opening", ((AudioItem) list.getAdapter().getItem(3)).getTitle());

        // performItemClick takes the row's view, its position and its id, all 2 here.
        // runStartedServices then runs what the click started, so the service is only read once it
        // has acted on the tap.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        AudioPageTesting.runStartedServices();

        assertEquals(2, AudioPageTesting.audioService.getPlaylist().getCurrentIndex());
        assertEquals(PlaybackState.Playing, AudioPageTesting.audioService.getState());
        assertEquals("Stand-in Episode", text(page, R.id.track_title));
        assertEquals(View.VISIBLE, page.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.play).getVisibility());
    }
}
