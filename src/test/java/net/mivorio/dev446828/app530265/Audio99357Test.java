package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio99357Test {

    static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Opened from the main menu, it lists its tracks with the feed's episodes; a tapped track plays. */
    @Test
    public void listsItsTracksAndPlaysATappedOne() throws Exception {
        Audio99357 page = AudioPageTesting.open(Audio99357.class).get();
        ListView list = page.getListView();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.append(((AudioItem) list.getAdapter().getItem(i)).getTitle()).append('|');
        }
        assertEquals("Stand-in Tone|Stand-in Station|Stand-in Episode|The Opening|The Episode|", titles.toString());

        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        AudioPageTesting.runStartedServices();
        AudioService service = AudioPageTesting.audioService;
        assertTrue(service.isPlaying());
        assertEquals(2, service.getPlaylist().getCurrentIndex());
        assertEquals("Stand-in Episode", text(page, R.id.track_title));
        assertEquals(View.VISIBLE, page.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.play).getVisibility());
        assertEquals("0:05", text(page, R.id.time_total));
    }
}
