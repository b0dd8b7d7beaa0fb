/*
 * Answers the ActionHandler contract with fixed values and reads none of its arguments, so it can
 * stand wherever ad handling must do nothing.
 */
package net.mivorio.dev446828.app530265;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ads are never shown or available, and the order is always 0.
 */
public final class NoOpAdDelegate extends ActionHandler {

	@Override
	public final boolean handle(Activity activity, ViewGroup layout, AdPosition position) {
		// The result is false for every activity, layout and position, and the layout is never
		// touched.
		return false;
	}

	@Override
	protected final boolean isEnabledFor(Activity activity, View button) {
		return false;
	}

	@Override
	protected final boolean isEnabled() {
		return false;
	}
	
	@Override
	protected final int getOrder() {
		return 0;
	}
}
