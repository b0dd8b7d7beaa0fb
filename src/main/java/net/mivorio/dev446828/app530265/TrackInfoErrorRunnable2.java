/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package net.mivorio.dev446828.app530265;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable
{
	final Audio104742 activity;

	TrackInfoErrorRunnable2(Audio104742 activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
