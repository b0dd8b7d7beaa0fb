/*
 * Ends a failed track info lookup for Audio99385: removes the progress dialog and shows a long
 * toast, resetting no flag.
 */
package net.mivorio.dev446828.app530265;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable {

  final Audio99385 owner;

  TrackInfoErrorRunnable4(Audio99385 owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    // Touches dialogs and shows a toast, so this must run on the main thread.
    owner.removeDialog(Audio99385.TRACK_INFO_PROGRESS_DIALOG);
    Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
