/*
 * Static hooks that each page calls from its matching lifecycle callback, all sharing one handler
 * instance across pages. Only attach, which runs the given launch on the calling thread before
 * returning, and onCreate, which hands the page's container to the handler and ignores its result,
 * do any work.
 */
package net.mivorio.dev446828.app530265;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Lifecycle hooks shared by every page. No interstitial or other gate stands before a launch here,
 * so an attached launch runs at once. Ads and analytics are stand-ins: no ad is shown and
 * analytics is off, so the other lifecycle steps have nothing to do.
 */
public final class ActivityLifecycleHelper {

    /**
     * Static, so one instance is shared by every page for the life of the process and must not
     * hold per-activity state.
     */
    private static final ActionHandler adDelegate = new NoOpAdDelegate();

    public static void prepare() {
    }

    public static void attach(Activity activity, Runnable launch) {
        launch.run();
    }

    public static void onCreate(Activity activity, LinearLayout contentLayout) {
        // The two-argument form asks for AdPosition.NONE, the only position there is.
        onCreate(activity, contentLayout, AdPosition.NONE);
    }

    /**
     * contentLayout is the page's ad container; the stand-in delegate places no ad in it.
     */
    public static void onCreate(Activity activity, LinearLayout contentLayout, AdPosition position) {
        adDelegate.handle(activity, contentLayout, position);
    }

    public static void onStart(Activity activity) {
    }

    public static void onRestart() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }
}
