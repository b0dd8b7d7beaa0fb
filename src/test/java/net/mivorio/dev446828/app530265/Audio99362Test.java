package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Audio99362Test {

    /** Opens the page from the main menu and taps a row, running what the tap started. */
    static <T extends android.app.ListActivity> T openAndTap(Class<T> page, int row) throws Exception {
        T activity = AudioPageTesting.open(page).get();
        ListView list = activity.getListView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AudioPageTesting.runStartedServices();
        return activity;
    }

    /** Asserts the rows' titles, then that the tapped row plays and the page shows it playing. */
    static void assertListsAndPlays(android.app.ListActivity page, String playing, String... titles) {
        ListView list = page.getListView();
        String[] listed = new String[list.getAdapter().getCount()];
        for (int i = 0; i < listed.length; i++) {
            listed[i] = ((AudioItem) list.getAdapter().getItem(i)).getTitle();
        }
        assertEquals(Arrays.asList(titles), Arrays.asList(listed));
        assertEquals(PlaybackState.Playing, AudioPageTesting.audioService.getState());
        assertEquals(playing, AudioPageTesting.audioService.getCurrentItem().getTitle());
        assertEquals(playing, ((TextView) page.findViewById(R.id.track_title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void opensFromTheMenuListsItsTracksWithThePodcastsEpisodesAndPlaysATappedOne() throws Exception {
        Audio99362 page = openAndTap(Audio99362.class, 2);
        assertListsAndPlays(page, "Stand-in Episode",
                "Stand-in Tone", "Stand-in Station", "Stand-in Episode", "The Opening", "The Episode");
        assertEquals(2, AudioPageTesting.audioService.getPlaylist().getCurrentIndex());
    }

    @Test
    public void whilePlayingTheBarFollowsPausedTheTimeBlinksAndADragSeeks() throws Exception {
        Audio99362 page = openAndTap(Audio99362.class, 0);
        SeekBar bar = (SeekBar) page.findViewById(R.id.seekbar);
        TextView time = (TextView) page.findViewById(R.id.time_current);
        AudioPageTesting.idleFor(2000);
        assertEquals(5000, bar.getMax());
        assertEquals("0:02", time.getText().toString());

        page.findViewById(R.id.pause).performClick();
        AudioPageTesting.runStartedServices();
        assertEquals(PlaybackState.Paused, AudioPageTesting.audioService.getState());
        AudioPageTesting.idleFor(500);
        assertEquals(View.INVISIBLE, time.getVisibility());
        AudioPageTesting.idleFor(500);
        assertEquals(View.VISIBLE, time.getVisibility());

        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3000, true);
        AudioPageTesting.idle();
        assertEquals(3000, AudioPageTesting.audioService.getPosition());
        assertEquals("0:03", time.getText().toString());
    }

    @Test
    public void cacheAndPlayDownloadsTheTrackThenPlaysIt() throws Exception {
        Audio99362 page = AudioPageTesting.open(Audio99362.class).get();
        RoboMenuItem cacheAndPlay = new RoboMenuItem(2);
        cacheAndPlay.setGroupId(11);
        page.onContextItemSelected(cacheAndPlay);
        AudioPageTesting.runStartedServices();
        String uri = "http://localhost:8765/audio/stand-in_episode.mp3";
        assertTrue(new java.io.File(AudioPageTesting.cacheService.getFilePath(uri)).exists());
        assertEquals(PlaybackState.Playing, AudioPageTesting.audioService.getState());
        assertEquals(uri, AudioPageTesting.audioService.getCurrentItem().getUri());
    }

    /** Finishes the page's running info task and delivers its result. */
    static void finishInfoTask(TrackInfoLoadTask task) throws Exception {
        ((AsyncTask<?, ?, ?>) task).get(10, TimeUnit.SECONDS);
        AudioPageTesting.idle();
    }

    static String infoText(int id) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = (TextView) dialog.findViewById(id);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    @Test
    public void aStationsInfoShowsItsStatusAndAStationWithoutStatusPageIsNotAskedAgain() throws Exception {
        Audio99362 page = AudioPageTesting.open(Audio99362.class).get();
        RoboMenuItem trackInfo = new RoboMenuItem(1);
        trackInfo.setGroupId(6);
        page.onContextItemSelected(trackInfo);
        finishInfoTask(page.infoTask);
        assertTrue(page.infoDialogShown);
        assertTrue(infoText(R.id.title_text).startsWith("Stand-in Station"));
        assertTrue(infoText(R.id.shoutcast_text).startsWith("The station is on air."));

        // A station whose server has no status page: the failure is recorded, and the next
        // request shows the item's own info at once.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
        try {
            String uri = "http://localhost:" + server.getAddress().getPort() + "/stream";
            AudioItem silent = new AudioItem(uri, "Silent Station", "No status page.", TrackType.STREAM);
            page.infoItem = silent;
            page.showDialog(3);
            finishInfoTask(page.infoTask);
            assertEquals(uri, page.loadErrorFile);
            page.infoDialogShown = false;
            page.infoItem = silent;
            page.showDialog(3);
            assertNull(page.infoTask);
            AudioPageTesting.idle();
            assertTrue(page.infoDialogShown);
            // (Robolectric prepares a dialog only when it creates it: the fields tell.)
            assertEquals("Silent Station", page.infoTitle);
            assertEquals("", page.infoComment);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void onReconnectThePageTakesTheServicesMatchingPlaylistAndKeepsItsOwnAgainstAnother() throws Exception {
        ActivityController<Audio99362> controller = AudioPageTesting.open(Audio99362.class);
        Audio99362 page = controller.get();
        Parcel parcel = Parcel.obtain();
        page.playlist.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Playlist copy = new Playlist(parcel);
        AudioPageTesting.audioService.setPlaylist(copy);
        controller.pause().stop().restart().start().resume();
        AudioPageTesting.idle();
        assertSame(copy, page.playlist);

        AudioPageTesting.audioService.setPlaylist(new Playlist("other", "Other/list",
                Arrays.asList(new AudioItem("other.mp3", "Other", "", TrackType.ASSET))));
        controller.pause().stop().restart().start().resume();
        AudioPageTesting.idle();
        assertSame(copy, page.playlist);
    }
}
