/*
 * Checks that an Audio99358 page lists its five tracks and plays a tapped asset track. It also
 * checks that the cache-and-play item downloads a hosted episode into the cache file named after
 * the page, then plays that row. It reuses Audio99357Test's text helper and EPISODE URL.
 */
package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Audio99358Test {

    /** Opened from the main menu, it lists its tracks; its asset track plays when tapped. */
    @Test
    public void listsItsTracksAndPlaysATappedOne() throws Exception {
        Audio99358 page = AudioPageTesting.open(Audio99358.class).get();
        ListView list = page.getListView();
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Stand-in Station", ((AudioItem) list.getAdapter().getItem(1)).getTitle());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AudioPageTesting.runStartedServices();
        AudioService service = AudioPageTesting.audioService;
        assertTrue(service.isPlaying());
        assertEquals("Stand-in Tone", service.getCurrentItem().getTitle());
        assertEquals("Stand-in Tone", Audio99357Test.text(page, R.id.track_title));
        assertEquals(View.VISIBLE, page.findViewById(R.id.pause).getVisibility());
    }

    /** Cache and play: a hosted track is cached into the page's own cache file, then plays. */
    @Test
    public void cacheAndPlayCachesAHostedTrackThenPlaysIt() throws Exception {
        // External storage is set to mounted before the page opens, so the cache test has
        // somewhere to write the downloaded file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio99358 page = AudioPageTesting.open(Audio99358.class).get();
        AudioCacheService cache = AudioPageTesting.cacheService;
        // The page has its cache service load its own map file when it opens, so the name is
        // checked before any download.
        assertEquals("Audio99358_cache.dat", cache.loadedFileName);

        // Group 11 on row 2 is the item under test. Running the started services performs both the
        // download and the playback it leads to.
        page.onContextItemSelected(AudioPageTesting.contextItem(page, 2, 11));
        AudioPageTesting.runStartedServices();
        String uri = Audio99357Test.EPISODE;
        File file = new File(cache.getFilePath(uri));
        assertTrue(cache.isCached(uri) && file.exists());
        assertEquals(2, AudioPageTesting.audioService.getPlaylist().getCurrentIndex());
        assertTrue(AudioPageTesting.audioService.isPlaying());
    }
}
