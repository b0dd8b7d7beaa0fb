package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio99351Test {
    Audio99351 page;

    @Before
    public void open() throws Exception {
        page = AudioPageTesting.open(Audio99351.class).get();
    }

    String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void listsItsTracksAndATapPlaysOne() {
        ListView list = page.getListView();
        String[] titles = {"Stand-in Tone", "Stand-in Station", "Stand-in Episode", "The Opening", "The Episode"};
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((AudioItem) list.getAdapter().getItem(i)).getTitle());
        }
        shadowOf(list).performItemClick(0);
        AudioPageTesting.runStartedServices();
        assertEquals(PlaybackState.Playing, AudioPageTesting.audioService.getState());
        assertEquals(0, AudioPageTesting.audioService.getPlaylist().getCurrentIndex());
        assertEquals(View.VISIBLE, page.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.play).getVisibility());
        assertEquals("Stand-in Tone", text(R.id.track_title));
        AudioPageTesting.idleFor(2100);
        assertTrue(((SeekBar) page.findViewById(R.id.seekbar)).getProgress() >= 2000);
        assertEquals("0:02", text(R.id.time_current));
    }

    @Test
    public void theShareButtonHoldsTheTextOfWhatPlayedWhenTheMenuWasMade() throws Exception {
        // The share item's provider holds the intent the page gave it: the page's title before anything plays.
        Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
        Method get = model.getMethod("get", Context.class, String.class);
        Method intent = model.getMethod("getIntent");
        get.setAccessible(true);
        intent.setAccessible(true);
        Intent shared = (Intent) intent.invoke(get.invoke(null, page, "share_history.xml"));
        assertEquals("Listening to: Audio page 99351", shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}
