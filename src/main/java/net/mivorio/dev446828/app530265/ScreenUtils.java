/*
 * Decides whether the display counts as small, reading metrics from an Activity's window or else
 * from the context's resources.
 */
package net.mivorio.dev446828.app530265;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtils {

	public static boolean isSmallScreen(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();


		if (context != null) {
			if (context instanceof Activity) {
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			} else {
				Resources resources = context.getResources();
				// Blank metrics have zero height, so null resources make the result small.
				displayMetrics = new DisplayMetrics();
				if (resources != null) {
					displayMetrics = resources.getDisplayMetrics();
				}
			}
		}

		boolean small = true;

		// Without a context or metrics the screen is not treated as small
		if ((context == null) || (displayMetrics == null) || (displayMetrics.heightPixels > 500)) {
			small = false;
		}

		return small;
	}
	
}
