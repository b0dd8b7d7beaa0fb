package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Audio104742Test {

    static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Runs the page's background task to its end and delivers its result. */
    static void finish(Object task) throws Exception {
        ((AsyncTask<?, ?, ?>) task).get(10, TimeUnit.SECONDS);
        AudioPageTesting.idle();
    }

    /** A context menu choice on a row, as onCreateContextMenu numbers them: the group is the action. */
    static RoboMenuItem contextItem(int group, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        return item;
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
        page.onContextItemSelected(contextItem(6, 1));
        finish(page.infoTask);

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
        page.onContextItemSelected(contextItem(12, 2));
        AudioPageTesting.runStartedServices();
        AudioCacheService cache = AudioPageTesting.cacheService;
        assertTrue(cache.isCached(episode));
        File file = new File(cache.getFilePath(episode));
        assertTrue(file.exists());
        page.onContextItemSelected(contextItem(19, 2));
        for (int i = 0; i < 500 && cache.isCached(episode); i++) {
            Thread.sleep(10);
            AudioPageTesting.idle();
        }
        assertFalse(file.exists());
        assertFalse(cache.isCached(episode));
    }
}
