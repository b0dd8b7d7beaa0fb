/*
 * Follows the same path as the Audio104742 check, for the Audio95533 page. It opens the page,
 * checks two of its five titles, taps the asset track in row 0, and expects the audio service to
 * play it from the page's own folder while the title and pause button follow.
 */
package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio95533Test {

    @Test
    public void opensFromTheMenuListsItsTracksAndPlaysItsAssetTrack() throws Exception {
        Audio95533 page = AudioPageTesting.open(Audio95533.class).get();
        ListView list = page.getListView();
        // The podcast entry was expanded by the page's manager into its two episodes.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Stand-in Tone", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
        assertEquals("The Episode", ((AudioItem) list.getAdapter().getItem(4)).getTitle());

        // The asset track is played from the page's own folder, Audio95533.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Runs the services the click started; the playlist folder, index and state below are read
        // only after this.
        AudioPageTesting.runStartedServices();

        assertEquals("Audio95533", AudioPageTesting.audioService.getPlaylist().getFolder());
        assertEquals(0, AudioPageTesting.audioService.getPlaylist().getCurrentIndex());
        assertEquals(PlaybackState.Playing, AudioPageTesting.audioService.getState());
        // Borrows Audio104742Test's text helper to read the title view.
        assertEquals("Stand-in Tone", Audio104742Test.text(page, R.id.track_title));
        assertEquals(View.VISIBLE, page.findViewById(R.id.pause).getVisibility());
    }
}
