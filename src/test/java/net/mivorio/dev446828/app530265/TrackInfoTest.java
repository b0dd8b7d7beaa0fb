package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    @BeforeClass
    public static void startStation() throws Exception {
        StubServer.start();
    }

    /** Runs the task's background work, then delivers its result on the main thread. */
    static void finish(android.os.AsyncTask<?, ?, ?> task) throws Exception {
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records what a page's TrackListener gets; it implements onTrackLoaded, as Audio99200's does. */
    static final class Recorder implements TrackListener {
        final List<Integer> errors = new ArrayList<Integer>();
        LoadResult result;

        @Override
        public void onError(String url, int code) {
            errors.add(code);
        }

        @Override
        public void onTrackLoaded(LoadResult result) {
            this.result = result;
        }
    }

    @Test
    public void streamStatusComesFromTheStationsStatusPage() throws Exception {
        Recorder recorder = new Recorder();
        MetadataLoadTask task = new MetadataLoadTask(recorder);
        task.execute("http://localhost:8765/stream");
        finish(task);
        assertTrue(recorder.errors.isEmpty());
        assertEquals(1, recorder.result.getStatus());
        assertEquals(128, recorder.result.getBitrate());
        assertEquals(32, recorder.result.getMaxListeners());
        assertTrue(Arrays.asList("Stand-in Opening", "Stand-in Top Hour").contains(recorder.result.getSongTitle()));
    }

    @Test
    public void anUnreachableStationReportsItsErrorThenNoResult() throws Exception {
        Recorder recorder = new Recorder();
        MetadataLoadTask task = new MetadataLoadTask(recorder);
        task.execute("http://localhost:1/stream");
        finish(task);
        assertArrayEquals(new Object[] {MetadataLoadTask.ERROR_CONNECTION}, recorder.errors.toArray());
        assertSame(LoadResult.empty(), recorder.result);
    }
}
