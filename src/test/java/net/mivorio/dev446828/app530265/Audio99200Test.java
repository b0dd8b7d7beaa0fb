package net.mivorio.dev446828.app530265;

import static net.mivorio.dev446828.app530265.AudioPageTesting.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio99200 as the app joins it: opened from the main menu, with its player and cache bound. */
@RunWith(RobolectricTestRunner.class)
public class Audio99200Test {

    static final String EPISODE = "http://localhost:8765/audio/stand-in_episode.mp3";

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((AudioItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void opensFromTheMainMenuListsItsTracksAndPlaysATappedOne() throws Exception {
        Audio99200 page = AudioPageTesting.open(Audio99200.class).get();
        // The podcast entry is expanded into its two episodes.
        assertEquals(Arrays.asList("Stand-in Tone", "Stand-in Station", "Stand-in Episode", "The Opening", "The Episode"),
                titles(page.getListView()));

        shadowOf(page.getListView()).performItemClick(2);
        runStartedServices();
        AudioService service = AudioPageTesting.audioService;
        assertEquals(2, service.getPlaylist().getCurrentIndex());
        assertEquals(EPISODE, service.getCurrentItem().getUri());
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Stand-in Episode", text(page.getWindow().getDecorView(), R.id.track_title));
        assertEquals(View.VISIBLE, page.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.play).getVisibility());
        assertEquals("0:05", text(page.getWindow().getDecorView(), R.id.time_total));
        AudioPageTesting.idleFor(2000);
        assertTrue(page.seekBar.getProgress() >= 1000);
        assertEquals(TimeFormat.format(page.seekBar.getProgress()), text(page.getWindow().getDecorView(), R.id.time_current));
    }
}
