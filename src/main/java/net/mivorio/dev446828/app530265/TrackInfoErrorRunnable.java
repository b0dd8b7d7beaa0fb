/*
 * Closes dialog 3 and shows a long error toast on an Audio104511 screen; unlike the success path
 * it clears no task or dialog state.
 */
package net.mivorio.dev446828.app530265;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio104511 activity;

    TrackInfoErrorRunnable(Audio104511 activity) {
        super();
        this.activity = activity;
    }

    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
