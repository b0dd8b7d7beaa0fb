package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Audio104742Test {

    static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until done holds, while background tasks work. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            AudioPageTesting.idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Chooses an entry of a row's context menu, as the page builds it. */
    static void choose(android.app.ListActivity page, int row, String title) {
        ContextMenuBuilder menu = new ContextMenuBuilder(page);
        page.onCreateContextMenu(menu, page.getListView(), new AdapterView.AdapterContextMenuInfo(null, row, row));
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                page.onContextItemSelected(menu.getItem(i));
                AudioPageTesting.runStartedServices();
                return;
            }
        }
        throw new AssertionError("No " + title + " on row " + row);
    }

    @Test
    public void opensFromTheMenuListsItsTracksAndPlaysATappedOne() throws Exception {
        Audio104742 page = AudioPageTesting.open(Audio104742.class).get();
        ListView list = page.getListView();
        // The podcast entry was expanded by the page's manager into its two episodes.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Stand-in Station", ((AudioItem) list.getAdapter().getItem(1)).getTitle());
        assertEquals("The Opening", ((AudioItem) list.getAdapter().getItem(3)).getTitle());

        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        AudioPageTesting.runStartedServices();

        assertEquals(2, AudioPageTesting.audioService.getPlaylist().getCurrentIndex());
        assertEquals(PlaybackState.Playing, AudioPageTesting.audioService.getState());
        assertEquals("Stand-in Episode", text(page, R.id.track_title));
        assertEquals(View.VISIBLE, page.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.play).getVisibility());

        // Paused, the current time blinks.
        page.onClick(page.findViewById(R.id.pause));
        AudioPageTesting.runStartedServices();
        assertEquals(View.VISIBLE, page.findViewById(R.id.play).getVisibility());
        int shown = page.blinkView.getVisibility();
        AudioPageTesting.idleFor(500);
        assertEquals(shown == View.VISIBLE ? View.INVISIBLE : View.VISIBLE, page.blinkView.getVisibility());
    }

    @Test
    public void trackInfoOfTheStationShowsItsStatus() throws Exception {
        Audio104742 page = AudioPageTesting.open(Audio104742.class).get();
        choose(page, 1, "Track info");
        // The progress dialog gives way to the info dialog once the station answers.
        await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString().startsWith("The station is on air."));
        assertEquals(View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AudioPageTesting.idle();
        assertFalse(page.infoDialogShown);
    }

    @Test
    public void cachesATrackFromItsContextMenuAndDeletesItAgain() throws Exception {
        Audio104742 page = AudioPageTesting.open(Audio104742.class).get();
        String episode = "http://localhost:8765/audio/stand-in_episode.mp3";
        choose(page, 2, "Cache");
        AudioCacheService cache = AudioPageTesting.cacheService;
        assertTrue(cache.isCached(episode));
        File file = new File(cache.getFilePath(episode));
        assertTrue(file.exists());
        choose(page, 2, "Delete from cache");
        await(() -> !cache.isCached(episode));
        assertFalse(file.exists());
    }
}
