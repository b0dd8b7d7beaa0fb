/*
 * Declares a setup hook and a click handler given the activity and view.
 */
package net.mivorio.dev446828.app530265;

import android.app.Activity;
import android.view.View;

public interface ViewHandler {

	void prepare();
	void handleClick(Activity activity, View v);	
}
