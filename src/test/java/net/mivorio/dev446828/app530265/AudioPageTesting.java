/*
 * Test helpers that put an audio page into the state the app gives it. bindServices creates
 * AudioService and AudioCacheService and registers their binders with the shadow application, so a
 * page's bindService calls connect to them. launch opens MainMenu and taps the row named after the
 * page class, which yields the intent the page starts with. open then hands every started service
 * its intent. audioService and cacheService are shared between binding and starting, so
 * bindServices must run before the page is created, and the page's start commands reach the same
 * instances it is bound to.
 */
package net.mivorio.dev446828.app530265;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.ListActivity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.StubServer;

/**
 * Runs an audio page as the app joins it: opened by a tap on its main menu row, with AudioService
 * and AudioCacheService bound as Android binds them, and every service the page starts run.
 */
final class AudioPageTesting {
    /**
     * Replaced on every bindServices call; runStartedServices delivers AudioService start intents
     * to this instance rather than a new one, so what the page binds to and what it starts share
     * state.
     */
    static AudioService audioService;
    static AudioCacheService cacheService;

    /**
     * Opens the page from the main menu, with the services bound.
     */
    static <T extends Activity> ActivityController<T> open(Class<T> page) throws Exception {
        // launch calls bindServices itself, so callers of open need not.
        ActivityController<T> controller = launch(page);
        // Started (or found started by another test run) just before the page's services fetch.
        StubServer.start();
        // Runs after the server is up, so services the page started while being created can fetch
        // from it.
        runStartedServices();
        return controller;
    }

    /**
     * Taps the page's main menu row and creates the page, leaving what it started unrun: the page
     * as it is before its playlist manager and the services have answered.
     */
    static <T extends Activity> ActivityController<T> launch(Class<T> page) throws Exception {
        bindServices();
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ListView rows = menu.getListView();
        // The row is the index of the page's simple class name in the names array, or -1 when the
        // class is not listed.
        int row = Arrays.asList(menu.getResources().getStringArray(R.array.activity_000_names))
                .indexOf(page.getSimpleName());
        // MainMenu answers the click by starting the page; the shadow records that intent instead
        // of launching anything.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        // The page is built from the recorded intent, so it sees the extras MainMenu put there.
        return Robolectric.buildActivity(page, shadowOf(menu).getNextStartedActivity()).setup();
    }

    /**
     * Builds AudioService and AudioCacheService and lets Android bind them (the start command
     * uses it too). Every track lasts 5 s and is prepared at once; the stand-in server serves
     * what the page's data names. Drawing a frame leaves the clock where it is: Robolectric moves
     * it 15 ms a frame, and how many frames the results of background work bring varies from run
     * to run, which would shift the player's position against the page's one-second updates.
     */
    static void bindServices() throws Exception {
        // With no frame delay, a drawn frame does not move the clock.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        StubServer.start();
        // The provider ignores the source, so local assets and server URLs all get the same
        // duration and preparation.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Application app = RuntimeEnvironment.getApplication();
        // Only created here; a binder is taken from onBind below, and start intents come later
        // through runStartedServices.
        audioService = Robolectric.buildService(AudioService.class).create().get();
        cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
        // Robolectric keeps one default binder for every bind: AudioService's, which every page
        // binds. The cache service answers the intents a page binds it with.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audioService.onBind(new Intent()));
        // A bind intent gets the cache binder only when it matches one of these, with no action or
        // the START action on AudioCacheService; other bind intents fall back to the default
        // binder.
        for (String action : new String[] {null, "net.mivorio.dev446828.app530265.AudioCache.action.START"}) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(action, null, app, AudioCacheService.class),
                    new ComponentName(app, AudioCacheService.class), cacheService.onBind(new Intent()));
        }
    }

    /**
     * Runs each service the app started, in order, until none is left: the two bound services
     * get the intent in onStartCommand, an IntentService handles it on a fresh instance.
     */
    static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Idles first, so that work the page posted while being created can start its services
        // before the queue is read.
        idle();
        Intent intent;
        // The queue is read again on every pass, so services started while handling one intent are
        // picked up in the same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                // Flags 0 and start id 1 for every intent.
                audioService.onStartCommand(intent, 0, 1);
            } else if (name.equals(AudioCacheService.class.getName())) {
                cacheService.onStartCommand(intent, 0, 1);
            } else {
                // Each intent gets a new IntentService that is destroyed after handleIntent, so no
                // instance state carries from one intent to the next.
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
            // A started class name that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    /**
     * Turns the page as Android does, with its managed dialog of that id showing: Robolectric's
     * showDialog keeps its dialogs out of the saved state, so the dialog is saved as Android saves it.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T restart(ActivityController<T> controller, int dialogId) {
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Bundle dialogs = new Bundle();
        dialogs.putIntArray("android:savedDialogIds", new int[] {dialogId});
        // The dialog's own bundle is empty, so the new page recreates and prepares the dialog for
        // that id with no view state to restore.
        dialogs.putBundle("android:dialog_" + dialogId, new Bundle());
        state.putBundle("android:savedDialogs", dialogs);
        // Tears the old page down before the new one is built, so its teardown runs first, as on a
        // rotation.
        controller.pause().stop().destroy();
        T page = controller.get();
        // The new instance gets the old intent, and setup passes the built state to onCreate and
        // onRestoreInstanceState.
        return Robolectric.buildActivity((Class<T>) page.getClass(), page.getIntent()).setup(state).get();
    }

    /**
     * Long-presses a row: the page builds its context menu for it, and the item of that group is
     * returned (null when the menu lacks it), for onContextItemSelected.
     */
    static MenuItem contextItem(ListActivity page, int position, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(page);
        ListView list = page.getListView();
        // The menu info uses position as both the row position and its id.
        page.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list, position, position));
        // The first item of the group wins; the menu is searched in order.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    /**
     * An item made by hand, whether the page's context menu offers it or not: the group names the
     * action, the id the row.
     */
    static MenuItem menuItem(int group, int row) {
        // The item belongs to no menu, so a page handling it can rely only on its group and id.
        RoboMenuItem item = new RoboMenuItem();
        item.setGroupId(group);
        item.setItemId(row);
        return item;
    }

    /** The text of a view in a dialog, "" when the dialog hides it. */
    static String shownText(View parent, int id) {
        TextView view = parent.findViewById(id);
        // Both INVISIBLE and GONE count as hidden.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /**
     * Robolectric reads no tags: it is told the artist and year the stand-in tone carries, for the
     * copy at this asset path, which a page opens by its place in the app's assets.
     */
    static void tagAsset(String path) throws java.io.IOException {
        // The key depends only on the offset, so this source matches the one made when the page
        // opens the same asset, which has the same start offset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd(path);
        DataSource tone = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Stand-in Band");
        ShadowMediaMetadataRetriever.addMetadata(tone, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
    }

    /**
     * Waits for the AsyncTasks queued so far (they run one at a time) and delivers their results.
     */
    static void finishTasks() throws Exception {
        // The no-op task is queued on the serial executor behind every task queued earlier; once
        // it has run, their background work is done.
        FutureTask<Void> done = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        // After 10 s get throws TimeoutException and the test fails.
        done.get(10, TimeUnit.SECONDS);
        // Idling then delivers the results that the finished tasks posted to the main looper.
        idle();
    }

    static void idle() {
        // Runs every main-looper task that is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run, for the position updates and the blink while paused. */
    static void idleFor(long millis) {
        // Moves the clock forward by millis and runs each task that falls due along the way; for
        // example, idleFor(1000) lets one one-second update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
