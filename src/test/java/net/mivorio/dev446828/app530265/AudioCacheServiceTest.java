/*
 * Exercises AudioCacheService on its own. It covers downloading a track from the stub HTTP server,
 * handing out a file already in the cache, cancelling a slow download, deleting, switching between
 * cache map files, and failing on a refused content type or a closed port. runStarted does the
 * work the service hands to intent services: it replays the last started intent through a Parcel
 * into a newly built service. A receiver registered in setUp keeps every cache broadcast in
 * broadcasts, and last returns the newest one of a given kind.
 */
package net.mivorio.dev446828.app530265;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcel;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * The prefix shared by the service's actions, extras and broadcasts; every name in these tests
     * is built from it.
     */
    private static final String P = "net.mivorio.dev446828.app530265.";
    private static final String TRACK = "http://localhost:8765/cache/track.mp3";

    private Application app;
    private AudioCacheService service;
    /**
     * Filled by the receiver in delivery order and cleared only inside the error test, once per
     * URI.
     */
    private final List<Intent> broadcasts = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class. Its cache/track.mp3 is compared byte for byte with
        // stubs/www/cache/track.mp3 after a download.
        stubs.StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(AudioCacheService.class).create().get();
        IntentFilter filter = new IntentFilter();
        // One action per broadcast kind the tests look for; a kind left out here would never reach
        // broadcasts.
        for (String action : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "STATUS_CHANGE", "ERROR", "DELETED", "SAVED", "LOADED"}) {
            filter.addAction(P + "AudioCache.broadcast." + action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    /** Hands the intent the cache service started last to its service, through a Parcel as the system does. */
    private void runStarted() throws Exception {
        // Takes the newest started-service intent. If nothing was started, this is null and
        // writeToParcel throws.
        Intent intent = shadowOf(app).getNextStartedService();
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Reading the intent back from the Parcel gives the service a new object with unmarshalled
        // extras, not the one the caller still holds.
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Set so that extras of the app's own classes can be read back from the copied intent.
        intent.setExtrasClassLoader(getClass().getClassLoader());
        // The component's class name decides which IntentService is built, so one helper runs
        // whatever the cache started.
        Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
        Robolectric.buildIntentService(type, intent).create().handleIntent();
        // Idling the main looper delivers the broadcasts the service sent while handling the
        // intent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent last(String broadcast) {
        // Searches from the end, so the newest broadcast of that action wins; returns null when
        // none has arrived.
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if (broadcasts.get(i).getAction().equals(P + "AudioCache.broadcast." + broadcast)) {
                return broadcasts.get(i);
            }
        }
        return null;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 10 ms apart, about five seconds in all. It idles the main
        // looper each time so that broadcasts from the downloader's thread are delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void downloadsATrackIntoTheCacheThenHandsOutItsFile() throws Exception {
        Intent download = new Intent(P + "AudioCache.action.DOWNLOAD");
        download.putExtra(P + "extra.FROM_URI", TRACK);
        download.putExtra(P + "extra.AUTOPLAY", true);
        // The AUTOPLAY value is expected back unchanged on both the DOWNLOADED and the
        // ALREADY_IN_CACHE broadcasts.
        service.onStartCommand(download, 0, 1);
        runStarted();

        Intent downloaded = last("DOWNLOADED");
        String path = downloaded.getStringExtra(P + "extra.TO_PATH");
        assertEquals(TRACK, downloaded.getStringExtra(P + "extra.FROM_URI"));
        assertTrue(downloaded.getBooleanExtra(P + "extra.AUTOPLAY", false));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/www/cache/track.mp3")), Files.readAllBytes(Paths.get(path)));
        assertTrue(service.isCached(TRACK));
        assertEquals(CacheState.DOWNLOADED, service.getState(TRACK));
        assertEquals("DOWNLOADED", last("STATUS_CHANGE").getStringExtra(P + "extra.STATUS"));

        // Asked again, the cache hands out its file and nothing is downloaded.
        service.onStartCommand(download, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // No started service means the cache answered from its map without another download.
        assertNull(shadowOf(app).getNextStartedService());
        Intent cached = last("ALREADY_IN_CACHE");
        assertEquals(path, cached.getStringExtra(P + "extra.TO_PATH"));
        assertTrue(cached.getBooleanExtra(P + "extra.AUTOPLAY", false));

        // OVERWRITE downloads it again.
        download.putExtra(P + "extra.OVERWRITE", true);
        // The intent still carries FROM_URI and AUTOPLAY. With OVERWRITE added, a FileDownloader
        // start is expected even though the track is cached.
        service.onStartCommand(download, 0, 3);
        assertEquals(FileDownloader.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void cancelsARunningDownload() throws Exception {
        // A host that sends its track one byte at a time, so the download is still running.
        ServerSocket slowHost = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Sends an HTTP/1.0 header, then one zero byte every 10 ms without end. The loop stops
        // only when a write fails after the downloader has closed the connection.
        Thread sender = new Thread(() -> {
            try (Socket socket = slowHost.accept(); OutputStream out = socket.getOutputStream()) {
                out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n\r\n".getBytes("US-ASCII"));
                while (true) {
                    out.write(0);
                    out.flush();
                    Thread.sleep(10);
                }
            } catch (Exception e) {
                // the downloader hung up
            }
        });
        // A daemon thread, so the endless sender cannot keep the JVM running after the test.
        sender.setDaemon(true);
        sender.start();
        String uri = "http://localhost:" + slowHost.getLocalPort() + "/slow.mp3";
        // Goes through onBind and the binder's service to reach the instance a bound page would
        // call.
        AudioCacheService bound = (AudioCacheService) ((ServiceBinder) service.onBind(new Intent())).getService();

        assertTrue(bound.downloadAudio(uri, false, false));
        Intent intent = shadowOf(app).getNextStartedService();
        // The downloader is driven by onStartCommand rather than handleIntent, so it works on its
        // own thread while the test waits and cancels.
        FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, intent).create().get();
        downloader.onStartCommand(intent, 0, 1);
        await(() -> bound.getState(uri) == CacheState.DOWNLOADING);
        bound.cancelDownload(uri);
        // cancelDownload started a CANCEL intent. It is passed to the same downloader instance
        // that is still running the download.
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        await(() -> bound.getState(uri) == CacheState.CANCELLED);

        // After a cancel, neither the final file nor its .part file may remain.
        assertFalse(bound.isCached(uri));
        assertFalse(new File(bound.getFilePath(uri)).exists());
        assertFalse(new File(bound.getFilePath(uri) + ".part").exists());
        slowHost.close();
    }

    @Test
    public void deleteRemovesACachedTrack() throws Exception {
        // A plain download, with neither overwrite nor autoplay, run to completion so there is a
        // file to delete.
        service.downloadAudio(TRACK, false, false);
        runStarted();
        String path = service.getFilePath(TRACK);
        assertTrue(new File(path).exists());

        Intent delete = new Intent(P + "AudioCache.action.DELETE");
        delete.putExtra(P + "extra.FROM_URI", TRACK);
        service.onStartCommand(delete, 0, 1);
        // The delete runs on a task, which must finish before the file and the broadcasts are
        // checked.
        AudioPageTesting.finishTasks();

        assertEquals(TRACK, last("DELETED").getStringExtra(P + "extra.FROM_URI"));
        assertEquals(path, last("DELETED").getStringExtra(P + "extra.TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(TRACK));
        // A deleted track goes back to READY rather than losing its state.
        assertEquals(CacheState.READY, service.getState(TRACK));
    }

    @Test
    public void switchingCacheFilesSavesTheMapAndLoadsItBack() throws Exception {
        // No file yet: an empty map is loaded under that name.
        service.requestCache("a.dat");
        // Loading a name that has no file yet still ends in a LOADED broadcast for that name.
        runStarted();
        assertEquals("a.dat", last("LOADED").getStringExtra(P + "extra.FILENAME"));
        service.downloadAudio(TRACK, false, false);
        runStarted();
        String path = service.getFilePath(TRACK);

        // a.dat is saved, then b.dat loaded; then b.dat is saved and a.dat loaded again.
        service.requestCache("b.dat");
        // A switch is two started jobs: this run saves a.dat, and the next run loads b.dat, which
        // has no entry for TRACK.
        runStarted();
        assertEquals("a.dat", last("SAVED").getStringExtra(P + "extra.FILENAME"));
        runStarted();
        assertFalse(service.hasItem(TRACK));
        service.requestCache("a.dat");
        // Two more runs: b.dat is saved, then a.dat is loaded with TRACK's state and path as they
        // were before the switch.
        runStarted();
        runStarted();

        assertEquals("a.dat", last("LOADED").getStringExtra(P + "extra.FILENAME"));
        assertTrue(service.isCached(TRACK));
        assertEquals(CacheState.DOWNLOADED, service.getState(TRACK));
        assertEquals(path, service.getFilePath(TRACK));
    }

    @Test
    public void refusedContentTypeAndUnreachableHostEndInAnError() throws Exception {
        // Binding a socket and closing it again gives a loopback port where nothing listens, so
        // the connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        // One URI is served as an HTML page and the other points at the closed port. Each must end
        // with an ERROR broadcast, the ERROR state and no file.
        for (String uri : new String[] {"http://localhost:8765/cache/page.html", "http://localhost:" + closed.getLocalPort() + "/track.mp3"}) {
            // Cleared for each URI so that the ERROR found belongs to this download.
            broadcasts.clear();
            service.downloadAudio(uri, false, false);
            runStarted();

            assertNotNull(uri, last("ERROR"));
            assertEquals(CacheState.ERROR, service.getState(uri));
            assertFalse(service.isCached(uri));
            assertFalse(new File(service.getFilePath(uri)).exists());
        }
    }
}
