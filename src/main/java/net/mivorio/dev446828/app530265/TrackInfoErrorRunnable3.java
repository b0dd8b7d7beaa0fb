/*
 * Removes the track info progress dialog and shows a long toast saying the track info could not be
 * fetched.
 */
package net.mivorio.dev446828.app530265;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {

  final Audio99362 owner;

  TrackInfoErrorRunnable3(Audio99362 owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.removeDialog(Audio99362.TRACK_INFO_PROGRESS_DIALOG);
    Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
