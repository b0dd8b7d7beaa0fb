/*
 * Runs the per-page playlist manager IntentServices through their intents. Each manager class is
 * found by name from a page id, and its action, broadcast, preference and file names are built
 * from the same id. Intents go straight to onHandleIntent through reflection, so each is handled
 * before the next line. The broadcasts are then drained from the shadow application, and the
 * status the manager stored in shared preferences is checked. The current playlist is set and read
 * through the manager's static methods, found by their signatures. A subclass delivers a CANCEL in
 * the middle of an EXPAND, and PlaylistExpander is also tested directly.
 */
package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;

import stubs.StubServer;

/** Every manager, by intent: expand and save, load fresh, stale, absent and broken, cancel before and during EXPAND. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix of every class, action, extra and preference name used here.
     */
    static final String P = "net.mivorio.dev446828.app530265.";
    /**
     * The class name, the preference file and the saved playlist file of each manager are all
     * built from these ids.
     */
    static final String[] PAGES = {"104591", "104612", "104742", "95533", "99139", "99186", "99200",
            "99350", "99351", "99353", "99357", "99358", "99362", "99385"};
    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void everyManagerExpandsSavesLoadsAndCancelsByIntent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Written once, before the loop, and shared by every page; its content is not a playlist,
        // so LOAD reports ERROR_LOADING for it.
        java.io.OutputStream broken = app.openFileOutput("broken.json", Context.MODE_PRIVATE);
        broken.write("no playlist".getBytes("UTF-8"));
        broken.close();
        for (String page : PAGES) {
            Class<?> cls = Class.forName(P + "Audio" + page + "_PlaylistManager");
            String manager = P + "Audio" + page + ".PlaylistManager.";
            String file = page + "_playlist.json";
            Playlist template = new PlaylistExpander(app).setName("Audio" + page + "/playlist").build();
            // The template becomes the manager's current playlist, which EXPAND then works on.
            staticCall(cls, Playlist.class, template);

            IntentService service = start(cls);
            handle(service, expand(manager)
                    .putExtra(P + "PlaylistManager.extra.FILENAME", file)
                    .putExtra(P + "PlaylistManager.extra.SAVE_AFTER_EXPANDING", true));
            // Expects exactly two broadcasts: expanded, then saved.
            List<Intent> sent = broadcasts(app, 2);
            assertEquals(page, manager + "broadcast.PLAYLIST_EXPANDED", sent.get(0).getAction());
            assertEquals(template.getId(), sent.get(0).getStringExtra(P + "PlaylistManager.extra.PLAYLIST_ID"));
            assertEquals(manager + "broadcast.PLAYLIST_SAVED", sent.get(1).getAction());
            assertEquals("SAVED", status(app, page));
            Playlist expanded = (Playlist) staticCall(cls, null, null);
            // Expanding with the Audio99139 arrays named by expand gives three items, and the
            // template's id is kept.
            assertEquals(3, expanded.size());
            assertEquals(template.getId(), expanded.getId());

            // Cleared so that the playlist checked after LOAD must come from the file, not from
            // EXPAND.
            staticCall(cls, Playlist.class, null);
            // The file was just saved, so a max age of 60000 ms gives FRESH.
            handle(service, load(manager, file, 60000L));
            assertEquals(manager + "broadcast.PLAYLIST_LOADED", broadcasts(app, 1).get(0).getAction());
            assertEquals("FRESH", status(app, page));
            assertTrue(expanded.matches((Playlist) staticCall(cls, null, null)));

            // A 5 ms sleep makes the saved file older than the 1 ms max age below, so LOAD reports
            // STALE.
            Thread.sleep(5);
            handle(service, load(manager, file, 1L));
            assertNotLoaded(app, manager, "STALE");
            // none.json is never written, so LOAD reports NOT_FOUND.
            handle(service, load(manager, "none.json", 60000L));
            assertNotLoaded(app, manager, "NOT_FOUND");
            handle(service, load(manager, "broken.json", 0L));
            assertNotLoaded(app, manager, "ERROR_LOADING");
            assertEquals("ERROR_LOADING", status(app, page));

            // A fresh instance takes CANCEL through onStartCommand before anything is handled, so
            // the following EXPAND is cancelled. EXPAND carries no array extras because it is
            // expected to stop before using them.
            service = start(cls);
            service.onStartCommand(new Intent(manager + "action.CANCEL"), 0, 1);
            handle(service, new Intent(manager + "action.EXPAND"));
            Intent error = broadcasts(app, 1).get(0);
            assertEquals(manager + "broadcast.ERROR", error.getAction());
            assertEquals("CANCELLED_EXPANDING", error.getStringExtra(P + "PlaylistManager.extra.STATUS"));
            assertEquals("CANCELLED_EXPANDING", status(app, page));
            // The same instance is expected to cancel the next LOAD too, reporting
            // CANCELLED_LOADING.
            handle(service, load(manager, file, 0L));
            assertEquals("CANCELLED_LOADING", broadcasts(app, 1).get(0).getStringExtra(P + "PlaylistManager.extra.STATUS"));
        }
    }

    /** A manager that gets a CANCEL from getResources, which EXPAND calls after its first cancelled check. */
    public static class CancelledWhileExpanding extends Audio104591_PlaylistManager {
        /**
         * Set by the test and cleared after first use, so CANCEL arrives exactly once.
         */
        Intent cancel;

        @Override
        public Resources getResources() {
            if (cancel != null) {
                // Start id 2 sets it apart from the start that created the service.
                onStartCommand(cancel, 0, 2);
                cancel = null;
            }
            return super.getResources();
        }
    }

    @Test
    public void aCancelDuringExpandIsReportedOnceAndDropsTheExpansion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String manager = P + "Audio104591.PlaylistManager.";
        Playlist template = new PlaylistExpander(app).setName("Audio104591/playlist").build();
        Audio104591_PlaylistManager.setCurrentPlaylist(template);
        CancelledWhileExpanding service = Robolectric.buildIntentService(CancelledWhileExpanding.class).create().get();
        service.cancel = new Intent(manager + "action.CANCEL");
        handle(service, expand(manager));
        // A null here shows that getResources ran, so the CANCEL arrived while EXPAND was running.
        assertNull(service.cancel);
        Intent error = broadcasts(app, 1).get(0);
        assertEquals(manager + "broadcast.ERROR", error.getAction());
        assertEquals("CANCELLED_EXPANDING", error.getStringExtra(P + "PlaylistManager.extra.STATUS"));
        assertEquals("CANCELLED_EXPANDING", status(app, "104591"));
        // The same template object is still current, so the cancelled expansion was dropped rather
        // than stored.
        assertSame(template, Audio104591_PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void expansionReplacesAFeedByItsEpisodesAndStopsOnCancel() {
        Context context = RuntimeEnvironment.getApplication();
        Playlist playlist = new PlaylistExpander("id", "Audio99139/playlist").setTracks(context,
                R.array.Audio99139_track_files, R.array.Audio99139_track_titles,
                R.array.Audio99139_track_descriptions, R.array.Audio99139_track_types).build();
        AudioItem episode = playlist.getItem(0);
        assertEquals("http://localhost:8765/station/Stand-in_Opening.mp3", episode.getUri());
        assertEquals("The Opening", episode.getTitle());
        assertEquals("Stand-in Host", episode.getArtist());
        assertEquals("Stand-in Podcast", episode.getAlbum());
        assertEquals("2015", episode.getYear());
        assertEquals("http://localhost:8765/audio/stand-in_episode.mp3", playlist.getItem(2).getUri());
        assertTrue(Playlist.isExpandable(context, R.array.Audio99139_track_types, R.array.Audio99139_track_files));

        PlaylistExpander expander = new PlaylistExpander("id", "name").setTracks(context,
                R.array.Audio99139_track_files, R.array.Audio99139_track_titles,
                R.array.Audio99139_track_descriptions, R.array.Audio99139_track_types);
        // Cancelling before build makes build return null and leaves the expander marked
        // cancelled.
        expander.cancel();
        assertNull(expander.build());
        assertTrue(expander.isCancelled());
    }

    static IntentService start(Class<?> cls) {
        @SuppressWarnings("unchecked")
        Class<IntentService> c = (Class<IntentService>) cls;
        // Only created; tests feed intents through handle or onStartCommand themselves.
        return Robolectric.buildIntentService(c).create().get();
    }

    static void handle(IntentService service, Intent intent) throws Exception {
        // onHandleIntent is protected; calling it through reflection runs it on the test thread.
        Method m = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(service, intent);
    }

    /** EXPAND over the four Audio99139 track arrays. */
    static Intent expand(String manager) {
        return new Intent(manager + "action.EXPAND")
                .putExtra(P + "PlaylistManager.extra.FILES_RES_ID", R.array.Audio99139_track_files)
                .putExtra(P + "PlaylistManager.extra.TITLES_RES_ID", R.array.Audio99139_track_titles)
                .putExtra(P + "PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio99139_track_descriptions)
                .putExtra(P + "PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio99139_track_types);
    }

    static Intent load(String manager, String file, long maxAge) {
        return new Intent(manager + "action.LOAD").putExtra(P + "PlaylistManager.extra.FILENAME", file)
                .putExtra(P + "PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    }

    /** The static current-playlist setter (with a type) or getter (without) of a manager. */
    static Object staticCall(Class<?> cls, Class<?> type, Playlist value) throws Exception {
        for (Method m : cls.getDeclaredMethods()) {
            boolean setter = m.getParameterTypes().length == 1 && m.getParameterTypes()[0] == Playlist.class;
            boolean getter = m.getParameterTypes().length == 0 && m.getReturnType() == Playlist.class;
            // type only acts as a flag, and non-null picks the setter. The first static method
            // with the matching signature is used, in the order getDeclaredMethods lists them.
            if (java.lang.reflect.Modifier.isStatic(m.getModifiers()) && (type != null ? setter : getter)) {
                m.setAccessible(true);
                return m.invoke(null, type != null ? new Object[] {value} : new Object[0]);
            }
        }
        // A manager without such a method fails the test.
        throw new AssertionError(cls);
    }

    /** The broadcasts sent since the last call, which must be count (0: any). */
    static List<Intent> broadcasts(Application app, int count) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The copy is taken before clearing, so the returned list survives the clear.
        List<Intent> copy = new java.util.ArrayList<Intent>(sent);
        sent.clear();
        // With count 0 the expected size is max(1, size), so any nonempty list passes, and an
        // empty one fails because 1 is not 0; the failure message shows the intents.
        assertEquals(copy.toString(), count == 0 ? Math.max(1, copy.size()) : count, copy.size());
        return copy;
    }

    static String status(Context context, String page) {
        // The preferences are named after the manager; the result is null if it never stored a
        // status.
        return context.getSharedPreferences(P + "Audio" + page + ".PlaylistManager", Context.MODE_PRIVATE)
                .getString("STATUS", null);
    }

    static void assertNotLoaded(Application app, String manager, String why) {
        // Expects exactly one broadcast, with the given status as its reason.
        Intent intent = broadcasts(app, 1).get(0);
        assertEquals(manager + "broadcast.PLAYLIST_NOT_LOADED", intent.getAction());
        assertEquals(why, intent.getStringExtra(P + "PlaylistManager.extra.STATUS"));
    }
}
