/*
 * Checks that Audio99385 opens, lists the same five tracks in order and plays row 0, using
 * Audio99362Test's open, tap and assert helpers.
 */
package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio99385Test {

    @Test
    public void opensFromTheMenuListsItsTracksWithThePodcastsEpisodesAndPlaysATappedOne() throws Exception {
        Audio99385 page = Audio99362Test.openAndTap(Audio99385.class, 0);
        Audio99362Test.assertListsAndPlays(page, "Stand-in Tone",
                "Stand-in Tone", "Stand-in Station", "Stand-in Episode", "The Opening", "The Episode");
        assertEquals(0, AudioPageTesting.audioService.getPlaylist().getCurrentIndex());
    }
}
