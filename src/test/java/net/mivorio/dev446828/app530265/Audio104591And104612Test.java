/*
 * Parameterized Robolectric tests that run once for each page class and are named after it. Each
 * run opens the page through AudioPageTesting and keeps its ActivityController, so a test can stop
 * and restart the page. Listing, playback and the time display are checked through the small
 * helpers tap and text.
 */
package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The twin pages: the same jobs and data, each page through its own helpers (Audio104591's
 * Primary* helpers, Audio104612's Secondary* helpers).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Audio104591And104612Test {
    static final String EPISODE = "http://localhost:8765/audio/stand-in_episode.mp3";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> pages() {
        // Each array holds one run's constructor arguments.
        return Arrays.asList(new Object[][] {{Audio104591.class}, {Audio104612.class}});
    }

    final Class<? extends Activity> pageClass;
    ActivityController<? extends Activity> controller;
    Activity page;
    ListView list;

    public Audio104591And104612Test(Class<? extends Activity> pageClass) {
        this.pageClass = pageClass;
    }

    @Before
    public void open() throws Exception {
        controller = AudioPageTesting.open(pageClass);
        page = controller.get();
        // Looked up by android.R.id.list, so the same code serves both page classes.
        list = (ListView) page.findViewById(android.R.id.list);
    }

    void tap(int row) {
        // Clicks the row's view with position and id both equal to the row, then lets the started
        // services handle the intent the tap sent.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AudioPageTesting.runStartedServices();
    }

    String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void opensFromTheMenuListsItsTracksAndPlaysATappedOne() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((AudioItem) list.getAdapter().getItem(i)).getTitle());
        }
        // The feed entry is expanded into its two episodes.
        assertEquals(Arrays.asList("Stand-in Tone", "Stand-in Station", "Stand-in Episode", "The Opening", "The Episode"),
                titles);

        tap(2);
        assertEquals(PlaybackState.Playing, AudioPageTesting.audioService.getState());
        assertEquals(EPISODE, AudioPageTesting.audioService.getCurrentItem().getUri());
        assertEquals("Stand-in Episode", text(R.id.track_title));
        assertEquals(View.VISIBLE, page.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.play).getVisibility());
        // The progress updater moves the bar and the time every second while playing.
        AudioPageTesting.idleFor(1000);
        // One second of playback reads "0:01" in TimeFormat's m:ss form, and the bar's progress is
        // at least 1000 by then.
        assertEquals("0:01", text(R.id.time_current));
        assertTrue(((SeekBar) page.findViewById(R.id.seekbar)).getProgress() >= 1000);
    }

    @Test
    public void theTimeBlinksOnReconnectingToAPausedService() {
        // Paused while the page is away: on its return the service connection starts the blinking.
        tap(0);
        controller.stop();
        // The pause arrives as the service's own pause action while the page is stopped, not
        // through the page's button.
        page.startService(new Intent(AudioPageTesting.audioService.getPauseAction(), null, page, AudioService.class));
        AudioPageTesting.runStartedServices();
        controller.restart();
        View time = page.findViewById(R.id.time_current);
        // Two samples half a second apart must differ, which holds whichever phase the blinking
        // starts in.
        AudioPageTesting.idleFor(500);
        int first = time.getVisibility();
        AudioPageTesting.idleFor(500);
        assertNotEquals(first, time.getVisibility());
    }
}
