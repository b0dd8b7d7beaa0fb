/*
 * Walks an Audio99186 page through its list and transport controls, shuffle and repeat indicators,
 * track-info dialog, and its ringtone, share, cache and refresh items. It also checks the toasts
 * the page gives when an action cannot run. Each test starts from open(), which builds the page
 * through AudioPageTesting and keeps its controller for restarts. The test then drives the page by
 * clicks, menu items and context items, and runs whatever services the action started before
 * asserting. contextItem picks only items the page actually offers for a row, while pick builds
 * one regardless, so tests can check both the menu's contents and how a refused action is handled.
 */
package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioPage99186Test {
    /**
     * The hosted episode the list shows at row 2, used to check cache files and the share text.
     */
    private static final String EPISODE = "http://localhost:8765/audio/stand-in_episode.mp3";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Audio99186> controller;
    private Audio99186 page;
    private ListView list;

    @Before
    public void open() throws Exception {
        // Also called inside tests to get a new page and controller. It reassigns the fields, so
        // views taken from the earlier page no longer apply.
        controller = AudioPageTesting.open(Audio99186.class);
        page = controller.get();
        list = page.getListView();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return text(page.getWindow().getDecorView(), id);
    }

    private void tap(int row) {
        // Clicking with the adapter's own view routes through the list's item-click handler. The
        // started services are run so that playback actually begins.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AudioPageTesting.runStartedServices();
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        AudioPageTesting.runStartedServices();
    }

    /** Picks a row's context menu item of that group, as the page builds the menu. */
    private boolean contextItem(int group, int row) {
        // Null when the page's context menu for the row has no item in that group; in that case
        // nothing is selected and false is returned.
        MenuItem item = AudioPageTesting.contextItem(page, row, group);
        if (item != null) {
            page.onContextItemSelected(item);
            AudioPageTesting.runStartedServices();
        }
        return item != null;
    }

    /** That group's item for the row, offered or not. */
    private void pick(int group, int row) {
        // The built item is not checked against the row's menu, so the page's own checks decide
        // what happens.
        page.onContextItemSelected(AudioPageTesting.menuItem(group, row));
        AudioPageTesting.runStartedServices();
    }

    private int shownDrawable(int id) {
        // Reads the resource id the shown drawable was created from, so indicator icons can be
        // compared by id.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensFromTheMenuListsItsTracksAndATapPlaysOne() throws Exception {
        assertEquals("Audio page 99186", page.getTitle());
        String[] titles = {"Stand-in Tone", "Stand-in Station", "Stand-in Episode", "The Opening", "The Episode"};
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            // Titles are read from each row view's row_title, so the row layout is checked, not
            // just the adapter's items.
            assertEquals(titles[i], text(list.getAdapter().getView(i, null, list), R.id.row_title));
        }

        tap(0);
        assertEquals(0, AudioPageTesting.audioService.getPlaylist().getCurrentIndex());
        assertEquals(PlaybackState.Playing, AudioPageTesting.audioService.getState());
        assertEquals("Stand-in Tone", text(R.id.track_title));
        assertEquals(View.VISIBLE, page.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.play).getVisibility());
        SeekBar bar = (SeekBar) page.findViewById(R.id.seekbar);
        // The bar's range is in milliseconds, 5000 here. After 2100 ms of idle time the progress
        // is at least 2000 and the label reads 0:02.
        assertEquals(5000, bar.getMax());
        AudioPageTesting.idleFor(2100);
        assertTrue(bar.getProgress() >= 2000);
        assertEquals("0:02", text(R.id.time_current));
    }

    @Test
    public void pauseBlinksThenPlayStopNextPreviousAndSeek() throws Exception {
        tap(0);
        click(R.id.pause);
        assertEquals(PlaybackState.Paused, AudioPageTesting.audioService.getState());
        assertEquals(View.VISIBLE, page.findViewById(R.id.play).getVisibility());
        // While paused, the current time blinks: it is hidden after 500 ms and shown again after
        // another 500 ms.
        AudioPageTesting.idleFor(500);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.time_current).getVisibility());
        AudioPageTesting.idleFor(500);
        assertEquals(View.VISIBLE, page.findViewById(R.id.time_current).getVisibility());
        click(R.id.play);
        assertEquals(PlaybackState.Playing, AudioPageTesting.audioService.getState());
        // Playing again, the time stops blinking.
        AudioPageTesting.idleFor(500);
        assertEquals(View.VISIBLE, page.findViewById(R.id.time_current).getVisibility());

        // Next and Prev move one row along the playlist, from row 0 to row 1 and back.
        click(R.id.next);
        assertEquals("Stand-in Station", AudioPageTesting.audioService.getCurrentItem().getTitle());
        click(R.id.prev);
        assertEquals("Stand-in Tone", AudioPageTesting.audioService.getCurrentItem().getTitle());

        SeekBar bar = (SeekBar) page.findViewById(R.id.seekbar);
        // With fromUser true the page seeks the service. The bar and the label then follow the
        // service's position, so 3000 ms is shown as 0:03.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3000, true);
        AudioPageTesting.idle();
        assertEquals(3000, AudioPageTesting.audioService.getPosition());
        assertEquals(3000, bar.getProgress());
        assertEquals("0:03", text(R.id.time_current));

        // Stop is on the options menu. Afterwards the title is cleared and the bar returns to 0.
        assertTrue(shadowOf(page).clickMenuItem(R.id.stop));
        AudioPageTesting.runStartedServices();
        assertEquals(PlaybackState.Stopped, AudioPageTesting.audioService.getState());
        assertEquals("", text(R.id.track_title));
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void shuffleAndRepeatToggleShowAndPersist() throws Exception {
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        // Two clicks on the repeat box reach ALL_TRACKS, as both the toast and the playlist
        // confirm.
        click(R.id.indicator_repeat_box);
        click(R.id.indicator_repeat_box);
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
        assertEquals(PlayOrder.SHUFFLE, page.playlist.getPlayOrder());
        assertEquals(RepeatMode.ALL_TRACKS, page.playlist.getRepeatMode());

        // A new page reads back the saved order and mode, so its indicators start as shuffle on
        // and repeat all.
        open();
        assertEquals(R.drawable.ic_indicator_shuffle_on, shownDrawable(R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, shownDrawable(R.id.indicator_repeat));
        assertEquals(PlayOrder.SHUFFLE, page.playlist.getPlayOrder());
        // One more click moves repeat from ALL_TRACKS to the off icon, so the cycle wraps around.
        click(R.id.indicator_repeat_box);
        assertEquals(R.drawable.ic_indicator_repeat_off, shownDrawable(R.id.indicator_repeat));
        // The options menu's repeat submenu sets the mode as well.
        assertTrue(shadowOf(page).clickMenuItem(R.id.repeat_mode_all));
        assertEquals(R.drawable.ic_indicator_repeat_all, shownDrawable(R.id.indicator_repeat));
    }

    @Test
    public void trackInfoOfAnAssetAndOfTheLiveStream() throws Exception {
        // Tags for the asset path are registered before the item is picked, so the page's
        // background read finds them.
        AudioPageTesting.tagAsset("Audio99186/tone.mp3");
        assertTrue(contextItem(6, 0));
        AudioPageTesting.finishTasks();
        View info = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        assertEquals("Stand-in Tone", text(info, R.id.title_text));
        assertEquals("Stand-in Band", text(info, R.id.artist_text));
        assertEquals("2024", text(info, R.id.year_text));
        assertEquals("A short tone in the app", text(info, R.id.description_text));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dismissing with the positive button clears showingTrackInfo once the main looper has
        // run.
        AudioPageTesting.idle();
        assertFalse(page.showingTrackInfo);

        // Robolectric prepares a managed dialog only when it creates it: a fresh page shows the second.
        open();
        // Row 1 is the live stream: its info comes from the station text, and artist_text is
        // hidden.
        assertTrue(contextItem(6, 1));
        AudioPageTesting.finishTasks();
        info = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        assertTrue(text(info, R.id.title_text).startsWith("Stand-in Station"));
        assertTrue(text(info, R.id.shoutcast_text).startsWith("The station is on air."));
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());

        // Turned while the asset's info is read: the dialog comes back before the playlist does.
        open();
        // Picks the item, then restarts before the read finishes, so the result must reach the
        // recreated page. page is reassigned to that page.
        page.onContextItemSelected(AudioPageTesting.contextItem(page, 0, 6));
        page = AudioPageTesting.restart(controller, 3);
        AudioPageTesting.finishTasks();
        info = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        assertEquals("Stand-in Band", text(info, R.id.artist_text));
    }

    @Test
    public void setsATrackAsTheRingtone() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers SetRingtoneServiceTest's provider under the media authority, so the ringtone
        // can be inserted and made the default.
        Robolectric.buildContentProvider(SetRingtoneServiceTest.MediaStoreProvider.class).create("media");
        // Group 1 on row 0 copies tone.mp3 into the public ringtones folder and makes it the
        // default ringtone.
        assertTrue(contextItem(1, 0));
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "tone.mp3").isFile());
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void theShareIntentTellsWhatIsPlaying() throws Exception {
        // The options menu is built by hand so that clickMenuItem finds share. Before anything
        // plays, the text names the page title.
        page.onCreateOptionsMenu(new MenuBuilder(page));
        assertTrue(shadowOf(page).clickMenuItem(R.id.share));
        assertEquals("Listening to: Audio page 99186", shadowOf(page).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // Once row 2 plays, the share text names the playing title followed by its URL.
        tap(2);
        assertTrue(shadowOf(page).clickMenuItem(R.id.share));
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to: Stand-in Episode " + EPISODE, share.getStringExtra(Intent.EXTRA_TEXT));

        // A row's share names the episode with its feed's author, podcast and year, and its URL.
        assertTrue(contextItem(4, 3));
        assertEquals("Listening to: The Opening (Stand-in Host, Stand-in Podcast, 2015) http://localhost:8765/station/Stand-in_Opening.mp3",
                shadowOf(page).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cachesCancelsAndDeletesATrackThroughTheBoundCacheService() throws Exception {
        AudioCacheService cache = AudioPageTesting.cacheService;
        assertTrue(page.cacheServiceBound);
        // A hosted track's menu offers the cache and playback items, the live stream's no cache.
        for (int group : new int[] {11, 12, 13, 14, 16, 17, 18, 19})
            assertNotNull(AudioPageTesting.contextItem(page, 2, group));
        // The live stream at row 1 gets no cache item at all.
        assertNull(AudioPageTesting.contextItem(page, 1, 12));
        // pick also runs the download, so the cached file's length must match the served file's
        // length.
        pick(12, 2);
        assertTrue(cache.isCached(EPISODE));
        assertTrue(page.isTrackCached(EPISODE));
        File cached = new File(cache.getFilePath(EPISODE));
        assertEquals(new File("stubs/www/audio/stand-in_episode.mp3").length(), cached.length());

        // Only a running download is cancelled: the downloader is told to stop it.
        cache.setState(EPISODE, CacheState.DOWNLOADING);
        // With the state forced to DOWNLOADING, cancel starts a FileDownloader CANCEL intent that
        // names the episode. The intent is only read here, not run.
        page.onContextItemSelected(AudioPageTesting.menuItem(13, 2));
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals("net.mivorio.dev446828.app530265.FileDownloader.action.CANCEL", stop.getAction());
        assertEquals(EPISODE, stop.getStringExtra("net.mivorio.dev446828.app530265.extra.FROM_URI"));

        // Forced to DOWNLOADED so that the delete item has a cached file to remove. The deletion
        // runs on a task, hence finishTasks.
        cache.setState(EPISODE, CacheState.DOWNLOADED);
        pick(19, 2);
        AudioPageTesting.finishTasks();
        assertFalse(cached.exists());
        assertFalse(page.isTrackCached(EPISODE));

        // The sync pass of each start fetches a queued track on Wi-Fi, not on a mobile network.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Marks the episode QUEUED for the next sync. Mobile comes first, so a file that is cached
        // only after the Wi-Fi pass shows the network type decided it.
        cache.setState(EPISODE, CacheState.QUEUED);
        for (int network : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, network, 0, true, NetworkInfo.State.CONNECTED));
            // A full restart triggers the page's sync pass; its tasks and started services are run
            // before the check.
            controller.pause().stop().restart().start().resume();
            AudioPageTesting.finishTasks();
            AudioPageTesting.runStartedServices();
            assertEquals(network == ConnectivityManager.TYPE_WIFI, cache.isCached(EPISODE));
        }
    }

    /** Cache caches a hosted row and plays nothing; Cache and play caches one and then plays it. */
    @Test
    public void cacheAndPlayPlaysTheCachedRowWherePlainCacheDoesNot() throws Exception {
        AudioCacheService cache = AudioPageTesting.cacheService;
        // Row 3's URI is read from the adapter because the test has no constant for it.
        String opening = ((AudioItem) list.getAdapter().getItem(3)).getUri();
        // Group 12 only caches the track, so playback stays Stopped.
        assertTrue(contextItem(12, 3));
        assertTrue(cache.isCached(opening));
        assertEquals(PlaybackState.Stopped, AudioPageTesting.audioService.getState());

        // Already cached: the service answers ALREADY_IN_CACHE, and that row plays too.
        assertTrue(contextItem(11, 3));
        assertEquals(3, AudioPageTesting.audioService.getPlaylist().getCurrentIndex());
        assertEquals(PlaybackState.Playing, AudioPageTesting.audioService.getState());

        // Row 2 is not cached yet, so group 11 downloads it first and then plays that row.
        assertTrue(contextItem(11, 2));
        assertTrue(cache.isCached(EPISODE));
        assertEquals(2, AudioPageTesting.audioService.getPlaylist().getCurrentIndex());
        assertEquals(PlaybackState.Playing, AudioPageTesting.audioService.getState());
    }

    @Test
    public void refreshExpandsThePlaylistAgainAndAboutOpensTheDialog() throws Exception {
        MenuBuilder menu = new MenuBuilder(page);
        page.onCreateOptionsMenu(menu);
        // While the refresh runs, the menu item shows an action view. Running the started services
        // ends the refresh and removes the view.
        assertTrue(shadowOf(page).clickMenuItem(R.id.refresh));
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        AudioPageTesting.runStartedServices();
        assertNull(menu.findItem(R.id.refresh).getActionView());
        // The playlist manager reports SAVED, and after the expansion the list still holds its
        // five rows.
        assertEquals(PlaylistStatus.SAVED, Audio99186_PlaylistManager.getStatus(page));
        assertEquals(5, list.getAdapter().getCount());

        // About opens a dialog, which must be showing.
        assertTrue(shadowOf(page).clickMenuItem(R.id.about));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rulesForSoundsAndControls() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Group 1 on the live-stream row is refused with a toast.
        assertTrue(contextItem(1, 1));
        assertEquals("A live stream can't be set as the ringtone.", ShadowToast.getTextOfLatestToast());
        // Row 9 does not exist in the five-row list, so the sound item only shows a toast and
        // starts no service.
        pick(2, 9);
        assertEquals("Could not get the selected track.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // Without a phone radio the ringtone is neither offered nor set.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        // With PHONE_TYPE_NONE the ringtone item is left out of the menu, and picking it anyway
        // only shows a toast.
        assertFalse(contextItem(1, 0));
        pick(1, 0);
        assertEquals("This device has no phone, so it has no ringtone to set.", ShadowToast.getTextOfLatestToast());

        // With storage removed, group 3 on row 0 shows a toast and starts nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertTrue(contextItem(3, 0));
        assertEquals("No storage to save the alarm sound on.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // Picked anyway, neither the asset nor the live stream is cached (nothing started is run:
        // a download of the endless stream would never end).
        page.onContextItemSelected(AudioPageTesting.menuItem(12, 0));
        page.onContextItemSelected(AudioPageTesting.menuItem(12, 1));
        // The started services are not run, so hasItem shows whether the cache gave either the
        // asset name or the stream URL an entry.
        assertFalse(AudioPageTesting.cacheService.hasItem("tone.mp3") || AudioPageTesting.cacheService.hasItem("http://localhost:8765/stream"));

        // Before the playlist manager answers, the page has no playlist: Next and a sound only say so.
        page = AudioPageTesting.launch(Audio99186.class).get();
        page.findViewById(R.id.next).performClick();
        assertEquals("The playlist is not available.", ShadowToast.getTextOfLatestToast());
        // The toast record is reset so that the second assertion sees the sound item's toast, not
        // the one left by Next.
        ShadowToast.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        page.onContextItemSelected(AudioPageTesting.menuItem(2, 0));
        assertEquals("The playlist is not available.", ShadowToast.getTextOfLatestToast());
    }
}
