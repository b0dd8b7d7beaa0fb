package net.mivorio.dev446828.app530265;

import android.app.Activity;

/**
 * Lifecycle hooks shared by every page. No interstitial or other gate stands before a launch here,
 * so an attached launch runs at once.
 */
public final class ActivityLifecycleHelper {

    public static void prepare() {
    }

    public static void attach(Activity activity, Runnable launch) {
        launch.run();
    }
}
