/*
 * Each run switches the blink view between visible and invisible, using blinkOn as the phase; it
 * does nothing when no view is set.
 */
package net.mivorio.dev446828.app530265;

import android.view.View;

final class BlinkRunnableAlt implements Runnable
{
	final Audio95533 activity;

	BlinkRunnableAlt(Audio95533 activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		if (activity.blinkView != null)
		{
			if (activity.blinkOn)
				activity.blinkView.setVisibility(View.VISIBLE);
			else
				activity.blinkView.setVisibility(View.INVISIBLE);
			activity.blinkOn = !activity.blinkOn;
		}
	}
}
