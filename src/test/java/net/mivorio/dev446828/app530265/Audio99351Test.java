package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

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
        assertEquals(5, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        AudioPageTesting.runStartedServices();
        assertEquals(PlaybackState.Playing, AudioPageTesting.audioService.getState());
        assertEquals(0, AudioPageTesting.audioService.getPlaylist().getCurrentIndex());
        assertEquals(View.VISIBLE, page.findViewById(R.id.pause).getVisibility());
        assertEquals("Stand-in Tone", text(R.id.track_title));
        AudioPageTesting.idleFor(2100);
        assertTrue(((SeekBar) page.findViewById(R.id.seekbar)).getProgress() >= 2000);
        assertEquals("0:02", text(R.id.time_current));
    }
}
