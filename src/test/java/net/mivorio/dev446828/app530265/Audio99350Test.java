package net.mivorio.dev446828.app530265;

import static net.mivorio.dev446828.app530265.AudioPageTesting.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Audio99350, Audio99200's twin; its info helpers come from Audio99351's set. */
@RunWith(RobolectricTestRunner.class)
public class Audio99350Test {

    final List<Closeable> hosts = new CopyOnWriteArrayList<Closeable>();

    /** A station host on a free port that answers each request with the reply, or never answers. */
    String station(String reply) throws IOException {
        ServerSocket host = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        hosts.add(host);
        Thread answering = new Thread(() -> {
            try {
                while (true) {
                    Socket request = host.accept();
                    if (reply != null) {
                        request.getOutputStream().write(reply.getBytes("US-ASCII"));
                        request.close();
                    } else {
                        hosts.add(request);
                    }
                }
            } catch (IOException e) {
                // the test is over
            }
        });
        answering.setDaemon(true);
        answering.start();
        return "http://localhost:" + host.getLocalPort() + "/stream";
    }

    /** Hangs up, so no load waits on a host after its test. */
    @After
    public void closeHosts() throws IOException {
        for (Closeable host : hosts) {
            host.close();
        }
    }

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
        AudioPageTesting.idleFor(1500);
        assertTrue(page.seekBar.getProgress() >= 1000);
    }

    @Test
    public void aStationWithoutAStatusPageIsNotAskedAgain() throws Exception {
        Audio99350 page = AudioPageTesting.open(Audio99350.class).get();
        AudioItem gone = new AudioItem(station("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n"), "Gone Station", "", TrackType.STREAM);
        page.pendingTrack = gone;
        page.showDialog(3);
        ((AsyncTask<?, ?, ?>) page.trackInfoLoadTask).get(10, TimeUnit.SECONDS);
        AudioPageTesting.idle();
        assertEquals(gone.getUri(), page.lastBadTrack);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Gone Station", Audio99200Test.text(info.getWindow().getDecorView(), R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());

        // Asked again, it shows the same at once, with no load.
        page.pendingTrack = gone;
        page.showDialog(3);
        assertNull(page.trackInfoLoadTask);
        AudioPageTesting.idle();
        assertNull(page.pendingTrack);
        assertTrue(page.showingTrackInfo);
    }

    @Test
    public void cancellingTheProgressDialogStopsTheLoad() throws Exception {
        Audio99350 page = AudioPageTesting.open(Audio99350.class).get();
        page.pendingTrack = new AudioItem(station(null), "Silent Station", "", TrackType.STREAM);
        page.showDialog(3);
        AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) page.trackInfoLoadTask;
        ShadowDialog.getLatestDialog().cancel();
        AudioPageTesting.idle();
        assertTrue(task.isCancelled());
        assertNull(page.trackInfoLoadTask);
        assertNull(page.pendingTrack);
        assertFalse(page.showingTrackInfo);
    }
}
