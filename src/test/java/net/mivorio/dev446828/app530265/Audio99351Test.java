/*
 * Covers the Audio99351 page through instance helpers around a page opened fresh before each test,
 * with external storage mounted. select gets its item from AudioPageTesting.contextItem, as a
 * long-press would, and that can be null when an entry is not offered. pick with menuItem sends a
 * hand-made item straight to the page. Every action is followed by runStartedServices or
 * finishTasks, so the shared audio and cache services have acted before views, toasts and the
 * page's fields are read.
 */
package net.mivorio.dev446828.app530265;

import static net.mivorio.dev446828.app530265.AudioPageTesting.contextItem;
import static net.mivorio.dev446828.app530265.AudioPageTesting.menuItem;
import static net.mivorio.dev446828.app530265.AudioPageTesting.shownText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Audio99351Test {
    /**
     * URI of the track in row 2, used by the share and cache tests.
     */
    static final String EPISODE = "http://localhost:8765/audio/stand-in_episode.mp3";
    Audio99351 page;

    @Before
    public void open() throws Exception {
        // Storage is mounted before the page opens, so every test starts with it present;
        // refusesWhatCannotBeSetAsASound changes it later.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        page = AudioPageTesting.open(Audio99351.class).get();
    }

    String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Long-presses the row and picks the menu item of that group. */
    void select(int group, int row) {
        pick(contextItem(page, row, group));
    }

    /**
     * Sends any item to the page and then runs the services it started. It is used for items the
     * menu itself would not produce, such as one for row 9.
     */
    void pick(android.view.MenuItem item) {
        page.onContextItemSelected(item);
        AudioPageTesting.runStartedServices();
    }

    void play(int row) {
        shadowOf(page.getListView()).performItemClick(row);
        AudioPageTesting.runStartedServices();
    }

    void click(int id) {
        page.findViewById(id).performClick();
        AudioPageTesting.runStartedServices();
    }

    /** The track info dialog once the page's lookup has ended. */
    View trackInfo(int row) throws Exception {
        // Group 6 asks for info. finishTasks lets the lookup end, and the dialog's scrollview is
        // returned as the root for shownText.
        page.onContextItemSelected(contextItem(page, row, 6));
        AudioPageTesting.finishTasks();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.scrollview);
    }

    @Test
    public void listsItsTracksAndATapPlaysOne() {
        ListView list = page.getListView();
        String[] titles = {"Stand-in Tone", "Stand-in Station", "Stand-in Episode", "The Opening", "The Episode"};
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((AudioItem) list.getAdapter().getItem(i)).getTitle());
        }
        play(0);
        assertEquals(PlaybackState.Playing, AudioPageTesting.audioService.getState());
        assertEquals(0, AudioPageTesting.audioService.getPlaylist().getCurrentIndex());
        assertEquals(View.VISIBLE, page.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.play).getVisibility());
        assertEquals("Stand-in Tone", text(R.id.track_title));
        // 2100 ms of clock must put progress at 2000 or more, and the label then reads 0:02.
        AudioPageTesting.idleFor(2100);
        assertTrue(((SeekBar) page.findViewById(R.id.seekbar)).getProgress() >= 2000);
        assertEquals("0:02", text(R.id.time_current));
    }

    @Test
    public void pauseBlinksTheTimeThenPlayStopNextAndPreviousReachTheService() {
        play(0);
        // Pause followed by 600 ms of clock hides the current time; play shows it again and the
        // service is Playing.
        click(R.id.pause);
        assertEquals(PlaybackState.Paused, AudioPageTesting.audioService.getState());
        assertEquals(View.VISIBLE, page.findViewById(R.id.play).getVisibility());
        AudioPageTesting.idleFor(600);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.time_current).getVisibility());
        click(R.id.play);
        assertEquals(PlaybackState.Playing, AudioPageTesting.audioService.getState());
        assertEquals(View.VISIBLE, page.findViewById(R.id.time_current).getVisibility());

        click(R.id.next);
        assertEquals("Stand-in Station", AudioPageTesting.audioService.getCurrentItem().getTitle());
        click(R.id.prev);
        assertEquals("Stand-in Tone", AudioPageTesting.audioService.getCurrentItem().getTitle());

        // Stop clears the title and brings back the play button.
        assertTrue(shadowOf(page).clickMenuItem(R.id.stop));
        AudioPageTesting.runStartedServices();
        assertEquals(PlaybackState.Stopped, AudioPageTesting.audioService.getState());
        assertEquals("", text(R.id.track_title));
        assertEquals(View.VISIBLE, page.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        play(0);
        SeekBar bar = (SeekBar) page.findViewById(R.id.seekbar);
        // Position 3500 shows as 0:03, so the label keeps whole seconds only. The >= allows
        // playback to have moved past 3500 during the idle.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3500, true);
        AudioPageTesting.idle();
        assertTrue(AudioPageTesting.audioService.getPosition() >= 3500);
        assertEquals("0:03", text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatPersistAndShow() throws Exception {
        // Each click runs the started services. The last toast names the mode reached after two
        // repeat clicks.
        click(R.id.indicator_shuffle_box);
        click(R.id.indicator_repeat_box);
        click(R.id.indicator_repeat_box);
        assertEquals(PlayOrder.SHUFFLE, page.playlist.getPlayOrder());
        assertEquals(RepeatMode.ALL_TRACKS, page.playlist.getRepeatMode());
        assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());

        // Reopening replaces page, so the persisted modes and icons are read from a new instance.
        // The repeat_mode_off menu item then switches the icon to off.
        page = AudioPageTesting.open(Audio99351.class).get();
        assertEquals(PlayOrder.SHUFFLE, page.playlist.getPlayOrder());
        assertEquals(RepeatMode.ALL_TRACKS, page.playlist.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, icon(R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, icon(R.id.indicator_repeat));
        assertTrue(shadowOf(page).clickMenuItem(R.id.repeat_mode_off));
        assertEquals(R.drawable.ic_indicator_repeat_off, icon(R.id.indicator_repeat));
    }

    /**
     * Resource id the indicator's drawable was created from.
     */
    int icon(int id) {
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void trackInfoOfAnAssetTrackAndOfTheLiveStation() throws Exception {
        // tagAsset runs before the lookup, so row 0's info shows artist and year besides the
        // title; the asset has no shoutcast text, so that field is empty.
        AudioPageTesting.tagAsset("Audio99351/tone_99351.mp3");

        View info = trackInfo(0);
        assertEquals("Stand-in Tone", shownText(info, R.id.title_text));
        assertEquals("Stand-in Band", shownText(info, R.id.artist_text));
        assertEquals("2024", shownText(info, R.id.year_text));
        assertEquals("", shownText(info, R.id.shoutcast_text));
        assertTrue(page.showingTrackInfo);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AudioPageTesting.idle();
        assertFalse(page.showingTrackInfo);
        // Robolectric prepares a managed dialog only when it makes it; Android prepares it on every show.
        page.removeDialog(2);

        // Row 1, the station, gets a two-part title, the on-air status with a listener count, and
        // its description.
        info = trackInfo(1);
        assertTrue(shownText(info, R.id.title_text).startsWith("Stand-in Station\n\nStand-in "));
        assertTrue(shownText(info, R.id.shoutcast_text).startsWith("The station is on air.\nListeners: "));
        assertEquals("The live stand-in station", shownText(info, R.id.description_text));
    }

    @Test
    public void setsATrackAsRingtone() {
        // The ringtone entry, group 1 on row 0, must leave the default ringtone pointing at the
        // first audio row of the registered media provider.
        Robolectric.buildContentProvider(SetRingtoneServiceTest.MediaStoreProvider.class).create("media");
        select(1, 0);
        assertEquals(Uri.parse("content://media/external/audio/media/1"),
                RingtoneManager.getActualDefaultRingtoneUri(page, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void sharesWhatPlaysAndARowsTrack() throws Exception {
        // The share item's provider holds the text of what played when the menu was made.
        Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
        // ActivityChooserModel is reached by reflection. get with the page and the history file
        // name returns the share provider's model, and getIntent returns its intent, whose text
        // was fixed when the menu was built, before anything played.
        Method get = model.getMethod("get", Context.class, String.class);
        Method intent = model.getMethod("getIntent");
        get.setAccessible(true);
        intent.setAccessible(true);
        Intent shared = (Intent) intent.invoke(get.invoke(null, page, "share_history.xml"));
        assertEquals("Listening to: Audio page 99351", shared.getStringExtra(Intent.EXTRA_TEXT));

        // After row 0 plays, the share item's text is the asset's title alone; group 4 on row 2
        // shares EPISODE's title followed by its URI.
        play(0);
        assertTrue(shadowOf(page).clickMenuItem(R.id.share));
        assertEquals("Listening to: Stand-in Tone", shadowOf(page).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        select(4, 2);
        assertEquals("Listening to: Stand-in Episode " + EPISODE,
                shadowOf(page).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cachesCancelsAndDeletesATrack() throws Exception {
        // menuItem builds the item without a long-press; group 12 on row 2 caches the episode.
        pick(menuItem(12, 2));
        assertTrue(page.isCached(EPISODE));

        AudioPageTesting.cacheService.setState(EPISODE, CacheState.DOWNLOADING);
        // Group 13 is sent without runStartedServices, and the CANCEL intent it started is then
        // read with its FROM_URI extra.
        page.onContextItemSelected(menuItem(13, 2));
        Intent cancel = shadowOf(page.getApplication()).getNextStartedService();
        assertEquals("net.mivorio.dev446828.app530265.FileDownloader.action.CANCEL", cancel.getAction());
        assertEquals(EPISODE, cancel.getStringExtra("net.mivorio.dev446828.app530265.extra.FROM_URI"));

        // The path is read while the episode is still cached, so the file itself can be checked
        // after the delete.
        String file = AudioPageTesting.cacheService.getFilePath(EPISODE);
        pick(menuItem(19, 2));
        AudioPageTesting.finishTasks();
        assertFalse(AudioPageTesting.cacheService.isCached(EPISODE));
        assertFalse(new File(file).exists());
    }

    @Test
    public void refreshExpandsThePlaylistAgain() {
        // Keeps the old playlist so the test can show that refresh puts a new object in its place;
        // readStatus must then report SAVED.
        Playlist before = page.playlist;
        assertTrue(shadowOf(page).clickMenuItem(R.id.refresh));
        AudioPageTesting.runStartedServices();
        assertNotSame(before, page.playlist);
        assertEquals(5, page.getListView().getAdapter().getCount());
        assertEquals(PlaylistStatus.SAVED, Audio99351_PlaylistManager.readStatus(page));
    }

    @Test
    public void showsTheAboutDialog() {
        assertTrue(shadowOf(page).clickMenuItem(R.id.about));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusesWhatCannotBeSetAsASound() {
        // Group 1 on row 1, the stream, is refused with a ringtone-specific toast.
        select(1, 1);
        assertEquals("A live stream can't be set as the ringtone.", ShadowToast.getTextOfLatestToast());
        pick(menuItem(3, 9)); // a menu made for a row the list no longer holds
        assertEquals("Could not get the selected track.", ShadowToast.getTextOfLatestToast());

        // With no phone, the ringtone entry is not offered, so contextItem returns null. Sent by
        // hand, group 1 is still refused with its own toast.
        shadowOf(page.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertNull(contextItem(page, 0, 1));
        pick(menuItem(1, 0));
        assertEquals("This device has no phone, so it has no ringtone to set.", ShadowToast.getTextOfLatestToast());

        // Unmounted storage makes group 2, the notification sound, fail with a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        select(2, 0);
        assertEquals("No storage to save the notification sound on.", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        page.playlist = null; // as while its manager still loads it
        // Storage is mounted again, so the null playlist is the only cause left for this toast.
        pick(menuItem(2, 0));
        assertEquals("The playlist is not available.", ShadowToast.getTextOfLatestToast());
        // The toast expected next has the same text as the last one, so the record is reset first
        // to prove a new toast was shown.
        ShadowToast.reset();
        click(R.id.next);
        assertEquals("The playlist is not available.", ShadowToast.getTextOfLatestToast());
    }
}
