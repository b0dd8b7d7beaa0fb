package net.mivorio.dev446828.app530265;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.StubServer;

/**
 * Runs an audio page as the app joins it: opened by a tap on its main menu row, with AudioService
 * and AudioCacheService bound as Android binds them, and every service the page starts run.
 */
final class AudioPageTesting {
    static AudioService audioService;
    static AudioCacheService cacheService;

    /**
     * Opens the page from the main menu. Every track lasts 5 s and is prepared at once; the
     * stand-in server serves what the page's data names.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> page) throws Exception {
        StubServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Application app = RuntimeEnvironment.getApplication();
        audioService = Robolectric.buildService(AudioService.class).create().get();
        cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audioService.onBind(new Intent()));
        // Robolectric keeps one service for every bind: the cache service answers its own START intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("net.mivorio.dev446828.app530265.AudioCache.action.START", null, app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cacheService.onBind(new Intent()));

        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ListView rows = menu.getListView();
        int row = Arrays.asList(menu.getResources().getStringArray(R.array.activity_000_names))
                .indexOf(page.getSimpleName());
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        ActivityController<T> controller = Robolectric.buildActivity(page,
                shadowOf(menu).getNextStartedActivity()).setup();
        runStartedServices();
        return controller;
    }

    /**
     * Runs each service the app started, in order, until none is left: the two bound services
     * get the intent in onStartCommand, an IntentService handles it on a fresh instance.
     */
    static void runStartedServices() {
        try {
            StubServer.start(); // takes the port over when another test run that served it has ended
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                audioService.onStartCommand(intent, 0, 1);
            } else if (name.equals(AudioCacheService.class.getName())) {
                cacheService.onStartCommand(intent, 0, 1);
            } else {
                Robolectric.buildIntentService(serviceClass(name), intent).create().handleIntent().destroy();
            }
            idle();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends IntentService> serviceClass(String name) {
        try {
            return (Class<? extends IntentService>) Class.forName(name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A row's context menu item as the page adds it: the group names the action, the id the row. */
    static RoboMenuItem contextItem(int group, int row) {
        RoboMenuItem item = new RoboMenuItem();
        item.setGroupId(group);
        item.setItemId(row);
        return item;
    }

    /** The text of a view in a dialog, "" when the dialog hides it. */
    static String shownText(View parent, int id) {
        TextView view = parent.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /**
     * Robolectric reads no tags: it is told the artist and year the stand-in tone carries, for the
     * copy at this asset path, which a page opens by its place in the app's assets.
     */
    static void tagAsset(String path) throws java.io.IOException {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd(path);
        DataSource tone = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Stand-in Band");
        ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
    }

    /**
     * Waits for work done on a thread of its own (a file check). AsyncTasks run one at a time, so
     * a live station's title read, up to 10 s, may hold them up.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        org.junit.Assert.assertTrue(done.getAsBoolean());
    }

    /** Waits for a page's track info task, then delivers its result. */
    static void finish(Object task) throws Exception {
        ((android.os.AsyncTask<?, ?, ?>) task).get(20, java.util.concurrent.TimeUnit.SECONDS);
        idle();
    }

    /** Lets the clock run, for the position updates and the blink while paused. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
