/*
 * Tests the two background loaders that pages use for track details. MetadataLoadTask reads a
 * stream's status from the station and reports to a TrackListener, and MetadataTask reads an
 * asset's tags and hands back a TrackInfo. Each test starts a task, then calls
 * AudioPageTesting.finishTasks so the listener has been called before the assertions run. The stub
 * server is started once for the class.
 */
package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    @BeforeClass
    public static void startStation() throws Exception {
        StubServer.start();
    }

    /** Records what a page's TrackListener gets; it implements onTrackLoaded, as Audio99200's does. */
    static final class Recorder implements TrackListener {
        /**
         * Error codes in the order they arrive; result keeps only the last result and stays null
         * until onTrackLoaded is called.
         */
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
        AudioPageTesting.finishTasks();
        assertTrue(recorder.errors.isEmpty());
        // These are the values the station's status page reports: status 1, bitrate 128 and 32
        // listeners at most. The song title may be either of the two titles the station can
        // report.
        assertEquals(1, recorder.result.getStatus());
        assertEquals(128, recorder.result.getBitrate());
        assertEquals(32, recorder.result.getMaxListeners());
        assertTrue(Arrays.asList("Stand-in Opening", "Stand-in Top Hour").contains(recorder.result.getSongTitle()));
    }

    @Test
    public void anUnreachableStationReportsItsErrorThenNoResult() throws Exception {
        Recorder recorder = new Recorder();
        MetadataLoadTask task = new MetadataLoadTask(recorder);
        // Nothing listens on port 1 here, so the connection fails.
        task.execute("http://localhost:1/stream");
        AudioPageTesting.finishTasks();
        // Exactly one error, the connection code, and afterwards the listener still gets a result:
        // the shared empty result, checked by identity.
        assertArrayEquals(new Object[] {MetadataLoadTask.ERROR_CONNECTION}, recorder.errors.toArray());
        assertSame(LoadResult.empty(), recorder.result);
    }

    @Test
    public void tagsOfAnAssetTrackReachThePagesListener() throws Exception {
        AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd("audio/stand-in_tone.mp3");
        // Robolectric reads no tags, so it is told the ones the file carries; this one has no plain artist.
        DataSource source = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Stand-in Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Stand-in Album");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
        // A one-element array lets the anonymous listener store the info, because a local it
        // captures must be effectively final.
        final TrackInfo[] loaded = new TrackInfo[1];
        // The task calls onTrackInfo; Audio99200's listener implements onInfoLoaded.
        MetadataTask task = new MetadataTask(new TrackInfoListener() {
            @Override
            public void onInfoLoaded(TrackInfo info) {
                loaded[0] = info;
            }
        });
        task.execute(fd);
        AudioPageTesting.finishTasks();
        // The artist comes from the album-artist tag, since no plain artist tag is set.
        assertEquals(Arrays.asList("Stand-in Band", "Stand-in Album", "2024"),
                Arrays.asList(loaded[0].getArtist(), loaded[0].getAlbum(), loaded[0].getYear()));
    }
}
