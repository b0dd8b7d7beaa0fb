/*
 * Drives the Audio99200 page end to end under Robolectric. Each test opens it through
 * AudioPageTesting and acts on it by list taps, button clicks, option items or hand-built context
 * items. It then runs the started services or moves the looper clock, so the shared audioService
 * and cacheService have acted before the page's views and fields are read. In the context items
 * used here, the group picks the action (2 notification sound, 3 alarm, 4 share, 6 info, 12 cache,
 * 13 cancel, 19 delete) and the item id picks the row. The static helpers are also used by
 * Audio99350Test.
 */
package net.mivorio.dev446828.app530265;

import static net.mivorio.dev446828.app530265.AudioPageTesting.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Audio99200 as the app joins it: opened from the main menu, with its player and cache bound. */
@RunWith(RobolectricTestRunner.class)
public class Audio99200Test {

    /**
     * URI of the track in row 2; the play, share and cache checks compare against it.
     */
    static final String EPISODE = "http://localhost:8765/audio/stand-in_episode.mp3";

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Collects every row's AudioItem title in adapter order, so a whole list can be checked with
     * one equals against Arrays.asList.
     */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((AudioItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Picks a track's context menu entry: the group names the entry, the item id is the row. */
    static void pick(android.app.Activity page, int group, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        page.onContextItemSelected(item);
        // Lets any service the chosen action started run to its end before the caller asserts on
        // toasts, files or cache state.
        runStartedServices();
    }

    /** Asks for a track's info and lets its load finish and the result reach the page. */
    static Dialog info(Audio99200 page, int row) throws Exception {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(6);
        page.onContextItemSelected(item);
        ((AsyncTask<?, ?, ?>) page.trackInfoTask).get(10, TimeUnit.SECONDS);
        // The get on trackInfoTask above blocks for at most ten seconds while the load runs. idle
        // then runs what the task posted to the main looper, so the latest dialog returned here is
        // built from the loaded info.
        AudioPageTesting.idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the resource id the indicator's drawable was created from, which lets a test tell
     * the on, off and all icons apart.
     */
    static int shown(ImageView indicator) {
        return shadowOf(indicator.getDrawable()).getCreatedFromResId();
    }

    /**
     * Opens a fresh page, taps the given row through the ListView shadow and runs the started
     * services, so the page it returns is already playing that row.
     */
    Audio99200 playing(int row) throws Exception {
        Audio99200 page = AudioPageTesting.open(Audio99200.class).get();
        shadowOf(page.getListView()).performItemClick(row);
        runStartedServices();
        return page;
    }

    @Test
    public void opensFromTheMainMenuListsItsTracksAndPlaysATappedOne() throws Exception {
        Audio99200 page = AudioPageTesting.open(Audio99200.class).get();
        // The podcast entry is expanded into its two episodes.
        assertEquals(Arrays.asList("Stand-in Tone", "Stand-in Station", "Stand-in Episode", "The Opening", "The Episode"),
                titles(page.getListView()));

        shadowOf(page.getListView()).performItemClick(2);
        runStartedServices();
        AudioService service = AudioPageTesting.audioService;
        assertEquals(2, service.getPlaylist().getCurrentIndex());
        assertEquals(EPISODE, service.getCurrentItem().getUri());
        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals("Stand-in Episode", text(page.getWindow().getDecorView(), R.id.track_title));
        assertEquals(View.VISIBLE, page.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.play).getVisibility());
        assertEquals("0:05", text(page.getWindow().getDecorView(), R.id.time_total));
        // Moving the clock 2000 ms must push the seek bar, whose progress is in milliseconds, to
        // at least 1000. The bound is loose on purpose. The current-time label must then equal
        // TimeFormat.format of that same progress.
        AudioPageTesting.idleFor(2000);
        assertTrue(page.seekBar.getProgress() >= 1000);
        assertEquals(TimeFormat.format(page.seekBar.getProgress()), text(page.getWindow().getDecorView(), R.id.time_current));
    }

    @Test
    public void pauseBlinksTheTimeAndStopNextPreviousDriveThePlayer() throws Exception {
        Audio99200 page = playing(2);
        AudioService service = AudioPageTesting.audioService;
        // Pausing brings back the play button. After 600 ms of clock the current-time label is
        // INVISIBLE, which is the blink the test name refers to.
        page.findViewById(R.id.pause).performClick();
        runStartedServices();
        assertEquals(PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, page.findViewById(R.id.play).getVisibility());
        AudioPageTesting.idleFor(600);
        assertEquals(View.INVISIBLE, page.timeCurrentView.getVisibility());

        // Next moves from row 2 to row 3, "The Opening", and makes the time label visible again;
        // prev returns to index 2, still playing.
        page.findViewById(R.id.next).performClick();
        runStartedServices();
        assertEquals("The Opening", service.getCurrentItem().getTitle());
        assertEquals(View.VISIBLE, page.timeCurrentView.getVisibility());
        page.findViewById(R.id.prev).performClick();
        runStartedServices();
        assertEquals(2, service.getPlaylist().getCurrentIndex());
        assertEquals(PlaybackState.Playing, service.getState());

        // Stop is reached through the options menu; afterwards statusText is empty and the seek
        // bar is back at 0.
        assertTrue(shadowOf(page).clickMenuItem(R.id.stop));
        runStartedServices();
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals("", page.statusText);
        assertEquals(0, page.seekBar.getProgress());
    }

    @Test
    public void draggingTheSeekBarSeeks() throws Exception {
        Audio99200 page = playing(0);
        // Calls the bar's listener directly with fromUser true, as a drag would. 3000 must reach
        // the service as its position and show as 0:03.
        shadowOf(page.seekBar).getOnSeekBarChangeListener().onProgressChanged(page.seekBar, 3000, true);
        AudioPageTesting.idle();
        assertEquals(3000, AudioPageTesting.audioService.getPosition());
        assertEquals("0:03", text(page.getWindow().getDecorView(), R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatTogglesPersistAndShow() throws Exception {
        Audio99200 page = AudioPageTesting.open(Audio99200.class).get();
        // Each box click switches a mode and toasts it. Two repeat clicks from the page's opening
        // state land on ALL_TRACKS, and the service holds the same mode.
        page.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.indicator_repeat_box).performClick();
        page.findViewById(R.id.indicator_repeat_box).performClick();
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ALL_TRACKS, AudioPageTesting.audioService.getRepeatMode());

        // A second page opened afterwards must read both modes back into its playlist and show the
        // matching icons, so the choice outlives the first page.
        Audio99200 again = AudioPageTesting.open(Audio99200.class).get();
        assertEquals(PlayOrder.SHUFFLE, again.playlist.getPlayOrder());
        assertEquals(RepeatMode.ALL_TRACKS, again.playlist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, shown((ImageView) again.findViewById(R.id.indicator_shuffle)));
        assertEquals(R.drawable.ic_indicator_repeat_all, shown((ImageView) again.findViewById(R.id.indicator_repeat)));
    }

    @Test
    public void trackInfoOfAnAssetAndOfTheLiveStation() throws Exception {
        Audio99200 page = AudioPageTesting.open(Audio99200.class).get();
        // Row 0 is the asset track. Its info shows the title and the description, and the
        // shoutcast line stays GONE.
        Dialog info = info(page, 0);
        assertTrue(info.isShowing());
        assertEquals("Stand-in Tone", text(info.getWindow().getDecorView(), R.id.title_text));
        assertEquals("A short tone shipped with the app", text(info.getWindow().getDecorView(), R.id.description_text));
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
        ((AlertDialog) info).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming with the positive button and idling must clear showingTrackInfo.
        AudioPageTesting.idle();
        assertFalse(page.showingTrackInfo);
        // Robolectric prepares a managed dialog only when it creates it; Android prepares it on every show.
        page.removeDialog(2);

        // Row 1 is the station. Its title has a second part after a blank line, its shoutcast line
        // reports that it is on air with a listener count, and pendingTrack is cleared once the
        // dialog shows.
        info = info(page, 1);
        String title = text(info.getWindow().getDecorView(), R.id.title_text);
        assertTrue(title, title.startsWith("Stand-in Station\n\nStand-in "));
        assertTrue(text(info.getWindow().getDecorView(), R.id.shoutcast_text).startsWith("The station is on air.\nListeners: "));
        assertEquals("The live stand-in station", text(info.getWindow().getDecorView(), R.id.description_text));
        assertNull(page.pendingTrack);
    }

    @Test
    public void setsATrackAsTheAlarmSound() throws Exception {
        // Registers SetRingtoneServiceTest's MediaStoreProvider under the authority media and
        // mounts external storage. The alarm path needs both: one to write the file, the other to
        // record its URI.
        Robolectric.buildContentProvider(SetRingtoneServiceTest.MediaStoreProvider.class).create("media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio99200 page = AudioPageTesting.open(Audio99200.class).get();
        pick(page, 3, 0);
        // Group 3 on row 0 copies the asset into the public Alarms directory as tone_99200.mp3 and
        // sets a default alarm URI.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS), "tone_99200.mp3").isFile());
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(page, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void sharesWhatPlaysAndAPickedTrack() throws Exception {
        Audio99200 page = playing(2);
        // The share item shares the playing track as "Listening to:" plus its title and URI. Group
        // 4 on row 3 shares that row's track, whose text also carries the details in parentheses
        // before its URI.
        assertTrue(shadowOf(page).clickMenuItem(R.id.share));
        assertEquals("Listening to: Stand-in Episode " + EPISODE,
                shadowOf(page).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        pick(page, 4, 3);
        assertEquals("Listening to: The Opening (Stand-in Host, Stand-in Podcast, 2015) http://localhost:8765/station/Stand-in_Opening.mp3",
                shadowOf(page).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cachesCancelsAndDeletesATrack() throws Exception {
        Audio99200 page = AudioPageTesting.open(Audio99200.class).get();
        AudioCacheService cache = AudioPageTesting.cacheService;
        // Group 12 on row 2 caches the episode. Both the cache service and the page's static
        // isCached must then report it.
        pick(page, 12, 2);
        assertTrue(cache.isCached(EPISODE));
        assertTrue(Audio99200.isCached(page, EPISODE));

        // Only a running download is cancelled: the downloader is told to stop it.
        cache.setState(EPISODE, CacheState.DOWNLOADING);
        // Group 13 on row 2, with the state forced to DOWNLOADING, starts FileDownloader's CANCEL
        // action with the episode URI in its FROM_URI extra.
        RoboMenuItem cancel = new RoboMenuItem(2);
        cancel.setGroupId(13);
        page.onContextItemSelected(cancel);
        Intent stop = shadowOf(page.getApplication()).getNextStartedService();
        assertEquals("net.mivorio.dev446828.app530265.FileDownloader.action.CANCEL", stop.getAction());
        assertEquals(EPISODE, stop.getStringExtra("net.mivorio.dev446828.app530265.extra.FROM_URI"));

        // Once the state is marked DOWNLOADED, group 19 deletes the cached copy. finishTasks lets
        // the deletion's background work end before both checks must read false.
        cache.setState(EPISODE, CacheState.DOWNLOADED);
        pick(page, 19, 2);
        AudioPageTesting.finishTasks();
        assertFalse(cache.isCached(EPISODE));
        assertFalse(Audio99200.isCached(page, EPISODE));
    }

    @Test
    public void refreshExpandsThePlaylistAgainBehindASpinner() throws Exception {
        Audio99200 page = AudioPageTesting.open(Audio99200.class).get();
        // A real MenuBuilder is filled by onCreateOptionsMenu so that the refresh item and its
        // action view can be inspected directly.
        MenuBuilder menu = new MenuBuilder(page);
        page.onCreateOptionsMenu(menu);
        // Refresh starts the manager's EXPAND action. peekNextStartedService leaves it queued, so
        // runStartedServices still runs it, and until it runs a ProgressBar takes the item's
        // action view. Afterwards there are five rows again, the status is SAVED and the spinner
        // is gone.
        page.onOptionsItemSelected(menu.findItem(R.id.refresh));
        assertEquals("net.mivorio.dev446828.app530265.Audio99200.PlaylistManager.action.EXPAND",
                shadowOf(page.getApplication()).peekNextStartedService().getAction());
        assertTrue(menu.findItem(R.id.refresh).getActionView() instanceof ProgressBar);
        runStartedServices();
        assertEquals(5, page.getListView().getAdapter().getCount());
        assertEquals(PlaylistStatus.SAVED, Audio99200_PlaylistManager.getStatus(page));
        assertNull(menu.findItem(R.id.refresh).getActionView());
    }

    @Test
    public void aboutDialog() throws Exception {
        Audio99200 page = AudioPageTesting.open(Audio99200.class).get();
        assertTrue(shadowOf(page).clickMenuItem(R.id.about));
        assertEquals("About Audio Pages", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void refusesWhatItCannotDo() throws Exception {
        Robolectric.buildContentProvider(SetRingtoneServiceTest.MediaStoreProvider.class).create("media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio99200 page = AudioPageTesting.open(Audio99200.class).get();
        // Row 1 is the stream, so group 2 refuses it. Row 9 is past the five rows, so the lookup
        // fails with its own toast.
        pick(page, 2, 1);
        assertEquals("A live stream can't be set as the notification sound.", ShadowToast.getTextOfLatestToast());
        pick(page, 2, 9);
        assertEquals("Could not get the selected track.", ShadowToast.getTextOfLatestToast());
        // With storage removed, the alarm copy in group 3 has nowhere to go, and only a toast
        // results.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        pick(page, 3, 0);
        assertEquals("No storage to save the alarm sound on.", ShadowToast.getTextOfLatestToast());
        // Only cacheable tracks are cached: not the asset, not the station.
        pick(page, 12, 0);
        pick(page, 12, 1);
        assertFalse(AudioPageTesting.cacheService.hasItem("tone_99200.mp3") || AudioPageTesting.cacheService.hasItem("http://localhost:8765/stream"));
        // With no playlist, next has nothing to move.
        page.playlist = null;
        // Next with a null playlist toasts and does not reach the service.
        page.findViewById(R.id.next).performClick();
        assertEquals("The playlist is not available.", ShadowToast.getTextOfLatestToast());
    }
}
