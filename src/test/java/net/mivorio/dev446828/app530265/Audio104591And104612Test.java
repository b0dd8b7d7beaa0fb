package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The twin pages: the same jobs and data, each page through its own helpers (Audio104591's
 * access$-style set, Audio104612's named-statics set).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Audio104591And104612Test {
    static final String EPISODE = "http://localhost:8765/audio/stand-in_episode.mp3";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> pages() {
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
        list = (ListView) page.findViewById(android.R.id.list);
    }

    void tap(int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AudioPageTesting.runStartedServices();
    }

    String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The row's context menu as the page builds it. */
    Menu contextMenu(int row) {
        ContextMenuBuilder menu = new ContextMenuBuilder(page);
        page.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, row, row));
        return menu;
    }

    static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    void choose(Menu menu, String title) {
        page.onContextItemSelected(menu.getItem(titles(menu).indexOf(title)));
        AudioPageTesting.runStartedServices();
    }

    /** Runs the main looper until done holds, while background tasks work. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            AudioPageTesting.idle();
        }
        assertTrue(done.getAsBoolean());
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
        assertEquals("0:01", text(R.id.time_current));
        assertTrue(((SeekBar) page.findViewById(R.id.seekbar)).getProgress() >= 1000);
    }

    @Test
    public void theRefreshItemHasTheManagerExpandThePlaylistAgain() {
        SherlockListActivity sherlock = (SherlockListActivity) page;
        MenuBuilder menu = new MenuBuilder(page);
        sherlock.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
        Object first = list.getAdapter().getItem(0);

        sherlock.onOptionsItemSelected(menu.findItem(R.id.refresh));
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        AudioPageTesting.runStartedServices();
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(5, list.getAdapter().getCount());
        assertNotSame(first, list.getAdapter().getItem(0));
    }

    static void assertBlinks(View time) {
        AudioPageTesting.idleFor(500);
        int first = time.getVisibility();
        AudioPageTesting.idleFor(500);
        assertNotEquals(first, time.getVisibility());
    }

    @Test
    public void whilePausedTheTimeBlinksADragSeeksAndTheTimeBlinksOnReconnectingToAPausedService() {
        // Paused while the page is away: on its return the service connection starts the blinking.
        tap(0);
        controller.stop();
        page.startService(new Intent(AudioPageTesting.audioService.getPauseAction(), null, page, AudioService.class));
        AudioPageTesting.runStartedServices();
        controller.restart();
        assertBlinks(page.findViewById(R.id.time_current));

        tap(0);
        page.findViewById(R.id.pause).performClick();
        AudioPageTesting.runStartedServices();
        assertEquals(PlaybackState.Paused, AudioPageTesting.audioService.getState());
        assertBlinks(page.findViewById(R.id.time_current));

        // A drag seeks the service's track; the time follows the drag.
        SeekBar bar = (SeekBar) page.findViewById(R.id.seekbar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3000, true);
        AudioPageTesting.idle();
        assertEquals(3000, AudioPageTesting.audioService.getPosition());
        assertEquals("0:03", text(R.id.time_current));
    }

    @Test
    public void trackInfoOfTheStationShowsItsSongAndStatus() throws Exception {
        choose(contextMenu(1), "Track info");
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = ((TextView) dialog.findViewById(R.id.title_text)).getText().toString();
        assertTrue(title, title.startsWith("Stand-in Station") && title.contains("Stand-in "));
        assertTrue(((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString().contains("on air"));
    }

    @Test
    public void aTrackIsCachedAndDeletedFromTheContextMenuAndItsMarkGoesWithItsFile() throws Exception {
        AudioCacheService cache = AudioPageTesting.cacheService;
        // A live stream is not cacheable.
        assertFalse(titles(contextMenu(1)).contains("Cache"));
        choose(contextMenu(2), "Cache");
        assertTrue(cache.isCached(EPISODE));
        choose(contextMenu(2), "Delete from cache");
        await(() -> !cache.isCached(EPISODE));

        // Once the page's cache file is loaded, an entry whose file has gone is unmarked.
        choose(contextMenu(2), "Cache");
        assertTrue(new File(cache.getFilePath(EPISODE)).delete());
        page.sendBroadcast(new Intent("net.mivorio.dev446828.app530265.AudioCache.broadcast.LOADED")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("net.mivorio.dev446828.app530265.extra.FILENAME", pageClass.getSimpleName() + "_cache.dat"));
        await(() -> !cache.isCached(EPISODE));
    }
}
