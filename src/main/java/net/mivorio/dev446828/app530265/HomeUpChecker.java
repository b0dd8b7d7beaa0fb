/*
 * Decides once whether an activity shows home as up and caches the answer. Later calls return it
 * unchanged, whatever arguments they pass.
 */
package net.mivorio.dev446828.app530265;

import android.app.Activity;

public final class HomeUpChecker {
    private boolean homeUp;
    private boolean homeUpDecided;

    public final boolean shouldUseHomeAsUp(Activity activity, String preference) {
        boolean useHomeAsUp = false;
        if (!homeUpDecided) {
            String message = "shouldUseHomeAsUp called from " + activity;
            // True unless the preference is "none" and the activity has no parent name.
            if (!"none".equals(preference) || ActionBarHelper.getParentName(activity) != null) {
                useHomeAsUp = true;
            }
            homeUp = useHomeAsUp;
            homeUpDecided = true;
        }
        return homeUp;
    }
}
