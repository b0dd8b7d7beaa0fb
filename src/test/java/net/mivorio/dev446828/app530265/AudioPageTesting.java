package net.mivorio.dev446828.app530265;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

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

    /** Waits for work a service does on a thread of its own (a file check, a download). */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        org.junit.Assert.assertTrue(done.getAsBoolean());
    }

    /** Lets the clock run, for the position updates and the blink while paused. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
