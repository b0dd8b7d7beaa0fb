/*
 * Drives an Audio99353 page under Robolectric through the shared AudioPageTesting helpers, and
 * checks what the page shows and what the audio and cache services end up doing. Each test starts
 * from the page that open() builds. It then acts on that page through list clicks, seek-bar
 * listener calls or context-menu items. Before asserting, it runs the started services or pending
 * tasks, so that the service state and the views reflect the action. The audio service it checks
 * is the one AudioPageTesting holds, so its state is whatever the last run of started services
 * left.
 */
package net.mivorio.dev446828.app530265;

import static net.mivorio.dev446828.app530265.AudioPageTesting.contextItem;
import static net.mivorio.dev446828.app530265.AudioPageTesting.menuItem;
import static net.mivorio.dev446828.app530265.AudioPageTesting.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Audio99353 is Audio99351's twin: these are the jobs its own code and helpers do differently. */
@RunWith(RobolectricTestRunner.class)
public class Audio99353Test {
    /**
     * Reassigned in trackInfoOfAnAssetTrackAndOfTheLiveStation to the page the restart hands back,
     * so the later steps read the recreated activity rather than the first one.
     */
    Audio99353 page;

    @Before
    public void open() throws Exception {
        page = AudioPageTesting.open(Audio99353.class).get();
    }

    String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Picks group 6 on the row and lets the background read finish, then returns the scroll view
     * of the latest dialog. The AlertDialog cast fails if the latest dialog is of another kind.
     */
    View trackInfo(int row) throws Exception {
        page.onContextItemSelected(contextItem(page, row, 6));
        AudioPageTesting.finishTasks();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.scrollview);
    }

    @Test
    public void listsItsTracksPlaysATappedOneSeeksAndBlinksWhilePaused() {
        ListView list = page.getListView();
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("The Opening", ((AudioItem) list.getAdapter().getItem(3)).getTitle());
        shadowOf(list).performItemClick(0);
        AudioPageTesting.runStartedServices();
        assertEquals(0, AudioPageTesting.audioService.getPlaylist().getCurrentIndex());
        assertEquals(PlaybackState.Playing, AudioPageTesting.audioService.getState());
        assertEquals(View.VISIBLE, page.findViewById(R.id.pause).getVisibility());
        assertEquals("Stand-in Tone", text(R.id.track_title));
        // Idles a little over 2000 ms so that the elapsed-time label has reached 0:02 by the time
        // it is read.
        AudioPageTesting.idleFor(2100);
        assertEquals("0:02", text(R.id.time_current));

        SeekBar bar = (SeekBar) page.findViewById(R.id.seekbar);
        // Calls the listener directly with fromUser true, as a drag would, to ask for 3500 ms. The
        // check below uses >= because playback may move on past the seek point before the position
        // is read.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3500, true);
        AudioPageTesting.idle();
        assertTrue(AudioPageTesting.audioService.getPosition() >= 3500);

        page.findViewById(R.id.pause).performClick();
        AudioPageTesting.runStartedServices();
        // After 600 ms paused, the current-time label is expected hidden, in the off phase of the
        // pause blink.
        AudioPageTesting.idleFor(600);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.time_current).getVisibility());
    }

    @Test
    public void trackInfoOfAnAssetTrackAndOfTheLiveStation() throws Exception {
        AudioPageTesting.tagAsset("Audio99353/tone_99353.mp3");
        View info = trackInfo(0);
        assertEquals("Stand-in Band", shownText(info, R.id.artist_text));
        assertEquals("2024", shownText(info, R.id.year_text));
        // Robolectric prepares a managed dialog only when it makes it; Android prepares it on every show.
        page.removeDialog(2);

        // Row 1 is the live station, whose info is a text block that starts with the station name
        // and has a status line under the shoutcast view.
        info = trackInfo(1);
        assertTrue(shownText(info, R.id.title_text).startsWith("Stand-in Station\n\nStand-in "));
        assertTrue(shownText(info, R.id.shoutcast_text).startsWith("The station is on air.\n"));

        // Turned while the asset's info is read: the dialog comes back before the playlist does.
        ActivityController<Audio99353> controller = AudioPageTesting.open(Audio99353.class);
        // The item is picked on a second page, which is restarted before its read finishes, so the
        // result has to reach the recreated page's dialog.
        controller.get().onContextItemSelected(contextItem(controller.get(), 0, 6));
        page = AudioPageTesting.restart(controller, 3);
        AudioPageTesting.finishTasks();
        info = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.scrollview);
        assertEquals("Stand-in Band", shownText(info, R.id.artist_text));
    }

    @Test
    public void sharesAnEpisodeWithArtistAlbumAndYearInItsOwnOrder() {
        // Group 4 on row 3 starts a share. The extra text puts host, podcast and year in
        // parentheses after the title, then gives the track's URL.
        page.onContextItemSelected(contextItem(page, 3, 4));
        assertEquals("Listening to: The Opening (Stand-in Host, Stand-in Podcast, 2015) "
                + "http://localhost:8765/station/Stand-in_Opening.mp3",
                shadowOf(page).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cachesATrackThroughItsBoundCacheService() {
        // menuItem builds an item that is not taken from a row's menu, here group 12 for row 2.
        // Running the started services lets the cache download the episode before isCached is
        // asked.
        page.onContextItemSelected(menuItem(12, 2));
        AudioPageTesting.runStartedServices();
        assertTrue(page.isCached("http://localhost:8765/audio/stand-in_episode.mp3"));
    }
}
