/*
 * Runs the Audio99350 page through the same open, tap and play path as Audio99200Test, reusing its
 * static helpers. It also checks track info for a station whose status page cannot be read. A
 * local HttpServer with no handlers answers every request with 404. The first request loads, fails
 * and records the URI in lastBadTrack, and a second request for the same track skips the load and
 * shows the dialog at once.
 */
package net.mivorio.dev446828.app530265;

import static net.mivorio.dev446828.app530265.AudioPageTesting.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Audio99350, Audio99200's twin. */
@RunWith(RobolectricTestRunner.class)
public class Audio99350Test {

    @Test
    public void opensFromTheMainMenuAndPlaysATappedTrack() throws Exception {
        Audio99350 page = AudioPageTesting.open(Audio99350.class).get();
        assertEquals(Arrays.asList("Stand-in Tone", "Stand-in Station", "Stand-in Episode", "The Opening", "The Episode"),
                Audio99200Test.titles(page.getListView()));
        shadowOf(page.getListView()).performItemClick(0);
        runStartedServices();
        assertEquals(0, AudioPageTesting.audioService.getPlaylist().getCurrentIndex());
        assertEquals(PlaybackState.Playing, AudioPageTesting.audioService.getState());
        assertEquals("Stand-in Tone", Audio99200Test.text(page.getWindow().getDecorView(), R.id.track_title));
        assertEquals(View.VISIBLE, page.findViewById(R.id.pause).getVisibility());
        // 1500 ms of clock must move the progress past 1000, that is past the first second of the
        // asset.
        AudioPageTesting.idleFor(1500);
        assertTrue(page.seekBar.getProgress() >= 1000);
    }

    @Test
    public void aStationWithoutAStatusPageIsNotAskedAgain() throws Exception {
        Audio99350 page = AudioPageTesting.open(Audio99350.class).get();
        // A host with nothing on it answers every request, the status page's too, with 404.
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.start();
        try {
            AudioItem gone = new AudioItem("http://localhost:" + host.getAddress().getPort() + "/stream",
                    "Gone Station", "", TrackType.STREAM);
            // pendingTrack is set before showDialog(3) so that the dialog's lookup is for this
            // track. finishTasks waits for that lookup to hit the 404.
            page.pendingTrack = gone;
            page.showDialog(3);
            AudioPageTesting.finishTasks();
            assertEquals(gone.getUri(), page.lastBadTrack);
            Dialog info = ShadowDialog.getLatestDialog();
            assertEquals("Gone Station", Audio99200Test.text(info.getWindow().getDecorView(), R.id.title_text));
            assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());

            // Asked again, it shows the same at once, with no load.
            page.pendingTrack = gone;
            page.showDialog(3);
            // No trackInfoLoadTask exists this time, because lastBadTrack already matches the URI.
            // After idling, the dialog is showing and pendingTrack has been taken.
            assertNull(page.trackInfoLoadTask);
            AudioPageTesting.idle();
            assertNull(page.pendingTrack);
            assertTrue(page.showingTrackInfo);
        } finally {
            // Stops the server with no delay even when an assertion failed, so its port is
            // released.
            host.stop(0);
        }
    }
}
