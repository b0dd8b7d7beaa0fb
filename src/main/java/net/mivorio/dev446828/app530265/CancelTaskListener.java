/*
 * When the dialog is cancelled, it cancels the running info task with interruption, clears it,
 * ends the lookup and removes dialog 3. With no task it does nothing.
 */
package net.mivorio.dev446828.app530265;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener
{
	final Audio104742 activity;

	CancelTaskListener(Audio104742 activity)
	{
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog)
	{
		if (activity.infoTask != null)
		{
			activity.infoTask.cancel(true);
			activity.clearInfoTask();
			activity.finishInfoLookup();
			activity.removeDialog(3);
		}
	}
}
