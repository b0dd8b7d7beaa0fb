/*
 * Robolectric tests that open Audio104511 through AudioPageTesting before each test and drive it
 * as a user would: tapping a row, building the menu, choosing a context item, cancelling a dialog
 * and sending the cache broadcast. AudioPageTesting holds the shared audioService and cacheService
 * fakes and the helpers that run started services and let queued work finish. Each check therefore
 * follows the helper call that makes its effect visible.
 */
package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.ShareActionProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Audio104511, the page without a playlist manager, as the main menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class Audio104511Test {
    /**
     * The third playlist entry's URI. It is compared with what the service plays and with what the
     * cache holds.
     */
    static final String EPISODE = "http://localhost:8765/audio/stand-in_episode.mp3";

    Audio104511 page;

    @Before
    public void open() throws Exception {
        page = AudioPageTesting.open(Audio104511.class).get();
    }

    @Test
    public void listsItsTracksAndPlaysATappedOne() {
        ListView rows = page.getListView();
        // Three rows, one per playlist entry, whose types the next test checks: an asset, a stream
        // and an audio file.
        assertEquals(3, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(2, null, rows);
        assertEquals("Stand-in Episode", ((TextView) row.findViewById(R.id.row_title)).getText().toString());

        // Position and id are both 2. runStartedServices then lets the service started by the tap
        // handle its intent before the state checks run.
        rows.performItemClick(row, 2, 2);
        AudioPageTesting.runStartedServices();
        assertEquals(PlaybackState.Playing, AudioPageTesting.audioService.getState());
        assertEquals(EPISODE, AudioPageTesting.audioService.getCurrentItem().getUri());
        assertEquals("Stand-in Episode", ((TextView) page.findViewById(R.id.track_title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void itsPlaylistIsBuiltFromItsArraysWithNoRefreshItem() {
        assertEquals("Audio104511", page.playlist.getFolder());
        assertEquals(TrackType.ASSET, page.playlist.getItem(0).getTrackType());
        assertEquals(TrackType.STREAM, page.playlist.getItem(1).getTrackType());
        assertEquals(TrackType.AUDIO, page.playlist.getItem(2).getTrackType());

        // Built by hand, so onCreateOptionsMenu fills an empty menu and the checks see only what
        // the page adds.
        MenuBuilder menu = new MenuBuilder(page);
        page.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.refresh));
        assertTrue(menu.findItem(R.id.share).getActionProvider() instanceof ShareActionProvider);
        assertNotNull(menu.findItem(R.id.about));
    }

    @Test
    public void cancellingTheProgressDialogCancelsTheLookupAndItsInfoNeverShows() throws Exception {
        // Holds background work in a paused executor, so the lookup cannot finish before the
        // dialog is cancelled.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The chosen context item starts the lookup. The task is captured before the cancel clears
        // the page's field.
        assertTrue(page.onContextItemSelected(AudioPageTesting.menuItem(6, 2)));
        Object task = page.trackInfoTask;
        ShadowDialog.getLatestDialog().cancel();
        AudioPageTesting.idle();
        assertTrue(((AsyncTask<?, ?, ?>) task).isCancelled());
        assertNull(page.trackInfoTask);
        assertNull(page.pendingTrackItem);
        // Running the held work after the cancel checks that a late result still shows no info
        // dialog.
        background.runAll();
        AudioPageTesting.idle();
        assertFalse(page.dialogShowing);
    }

    @Test
    public void itsCacheFileLoadsAndARefreshDropsACachedTrackWithoutItsFile() throws Exception {
        AudioCacheService cache = AudioPageTesting.cacheService;
        assertTrue(page.cacheServiceBound);
        // Marks the episode as downloaded with no file behind it, so the refresh finds a cached
        // entry that has no file.
        cache.setDownloaded(EPISODE, true);
        page.sendBroadcast(new Intent("net.mivorio.dev446828.app530265.AudioCache.broadcast.LOADED")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("net.mivorio.dev446828.app530265.extra.FILENAME", "Audio104511_cache.dat"));
        // idle delivers the broadcast, and finishTasks completes the background work it starts
        // before the cache is checked.
        AudioPageTesting.idle();
        AudioPageTesting.finishTasks();
        assertFalse(cache.isCached(EPISODE));
    }
}
