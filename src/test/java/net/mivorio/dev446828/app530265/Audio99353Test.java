package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio99353, Audio99351's twin with its own access$-style helpers, as the main menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class Audio99353Test {

    @Test
    public void listsItsTracksAndPlaysATappedOne() throws Exception {
        Audio99353 page = AudioPageTesting.open(Audio99353.class).get();
        ListView list = page.getListView();
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("The Opening", ((AudioItem) list.getAdapter().getItem(3)).getTitle());
        shadowOf(list).performItemClick(0);
        AudioPageTesting.runStartedServices();
        assertEquals(0, AudioPageTesting.audioService.getPlaylist().getCurrentIndex());
        assertEquals(PlaybackState.Playing, AudioPageTesting.audioService.getState());
        assertEquals(View.VISIBLE, page.findViewById(R.id.pause).getVisibility());
        assertEquals("Stand-in Tone", ((TextView) page.findViewById(R.id.track_title)).getText().toString());
        AudioPageTesting.idleFor(2100);
        assertEquals("0:02", ((TextView) page.findViewById(R.id.time_current)).getText().toString());
    }
}
