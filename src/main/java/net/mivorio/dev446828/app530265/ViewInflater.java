/*
 * Swaps a view attached to a parent for a newly inflated layout at the same child position.
 */
package net.mivorio.dev446828.app530265;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewInflater {

	public static View replaceView(View original, int layoutId) {
		View replacement = null;
		
		if (original != null) {
			Context context = original.getContext();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater != null) {
				ViewGroup parent = (ViewGroup) original.getParent();
				if (parent != null) {
					int index = parent.indexOfChild(original);
					parent.removeView(original);
					// Passing the parent with attachToRoot false gives the parent's layout params
					// without adding it.
					replacement = inflater.inflate(layoutId, parent, false);
					parent.addView(replacement, index);
				}
			}
		}
		
		// Null if the inflater or the parent is missing.
		return replacement;
	}

}
