package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Audio104742Test {

    static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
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
        page.onContextItemSelected(AudioPageTesting.contextItem(page, 1, 6));
        AudioPageTesting.finishTasks();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AudioPageTesting.shownText(dialog.getWindow().getDecorView(), R.id.shoutcast_text).startsWith("The station is on air."));
        assertEquals("", AudioPageTesting.shownText(dialog.getWindow().getDecorView(), R.id.artist_text));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AudioPageTesting.idle();
        assertFalse(page.infoDialogShown);
    }

    @Test
    public void cachesATrackFromItsContextMenuAndDeletesItAgain() throws Exception {
        Audio104742 page = AudioPageTesting.open(Audio104742.class).get();
        AudioCacheService cache = AudioPageTesting.cacheService;
        String episode = "http://localhost:8765/audio/stand-in_episode.mp3";
        // A live stream is offered no cache.
        assertEquals(null, AudioPageTesting.contextItem(page, 1, 12));

        page.onContextItemSelected(AudioPageTesting.contextItem(page, 2, 12));
        AudioPageTesting.runStartedServices();
        assertTrue(cache.isCached(episode));
        File file = new File(cache.getFilePath(episode));
        assertTrue(file.exists());

        page.onContextItemSelected(AudioPageTesting.contextItem(page, 2, 19));
        AudioPageTesting.finishTasks();
        assertFalse(cache.isCached(episode));
        assertFalse(file.exists());
    }
}
