/*
 * Checks that an Audio99357 page lists its tracks in order, plays a tapped row, and fills its
 * track-info dialog from media tags. The tag values are registered with Robolectric's
 * ShadowMediaMetadataRetriever before the page opens, so the retriever behind the page's
 * background read finds them. Audio99358Test reuses the text helper and EPISODE.
 */
package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Audio99357Test {
    /**
     * The hosted episode's URL. Tags are registered under it here, and Audio99358Test looks it up
     * in the cache.
     */
    static final String EPISODE = "http://localhost:8765/audio/stand-in_episode.mp3";

    static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Opened from the main menu, it lists its tracks with the feed's episodes; a tapped track plays. */
    @Test
    public void listsItsTracksAndPlaysATappedOne() throws Exception {
        Audio99357 page = AudioPageTesting.open(Audio99357.class).get();
        ListView list = page.getListView();
        // Joins the titles with a trailing '|' so the whole order is compared in one assertion.
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.append(((AudioItem) list.getAdapter().getItem(i)).getTitle()).append('|');
        }
        assertEquals("Stand-in Tone|Stand-in Station|Stand-in Episode|The Opening|The Episode|", titles.toString());

        // Clicks with the adapter's own view for row 2, so the page's item-click handler gets 2 as
        // both position and id.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        AudioPageTesting.runStartedServices();
        AudioService service = AudioPageTesting.audioService;
        assertTrue(service.isPlaying());
        assertEquals(2, service.getPlaylist().getCurrentIndex());
        assertEquals("Stand-in Episode", text(page, R.id.track_title));
        assertEquals(View.VISIBLE, page.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.play).getVisibility());
        // The total time is shown as m:ss, so a five-second track reads 0:05.
        assertEquals("0:05", text(page, R.id.time_total));
    }

    /** This page's info callback fills artist, album and genre (not the year), the genre under its own heading. */
    @Test
    public void trackInfoShowsTheTagsWithTheGenre() throws Exception {
        // toDataSource builds the key the shadow matches on. The page must read this same URI
        // string for the tags to be found.
        DataSource source = DataSource.toDataSource(EPISODE);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Stand-in Host");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Stand-in Podcast");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_GENRE, "Podcast");
        Audio99357 page = AudioPageTesting.open(Audio99357.class).get();
        page.onContextItemSelected(AudioPageTesting.contextItem(page, 2, 6));
        AudioPageTesting.finishTasks();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // infoDialogShown is the page's own flag; it is checked together with the dialog so that
        // the page's record and the shown state agree.
        assertTrue(dialog.isShowing() && page.infoDialogShown);
        String[] shown = new String[5];
        // year_heading and year_text are read because this page puts the genre into those views. A
        // YEAR tag is registered too, and it must not appear.
        int[] ids = {R.id.title_text, R.id.artist_text, R.id.album_text, R.id.year_heading, R.id.year_text};
        for (int i = 0; i < ids.length; i++) {
            shown[i] = ((TextView) dialog.findViewById(ids[i])).getText().toString();
        }
        assertEquals("Stand-in Episode|Stand-in Host|Stand-in Podcast|Genre|Podcast", String.join("|", shown));
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
    }
}
