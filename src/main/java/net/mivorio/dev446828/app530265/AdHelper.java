/*
 * One static init hook that pages call at the end of onCreate; its body is empty.
 */
package net.mivorio.dev446828.app530265;

import android.app.Activity;

/**
 * The ad and startup tasks each page runs last in onCreate. Ads are a stand-in: no ad unit is
 * set up and no other startup task is run.
 */
final class AdHelper {

    static void init(Activity activity) {
    }
}
