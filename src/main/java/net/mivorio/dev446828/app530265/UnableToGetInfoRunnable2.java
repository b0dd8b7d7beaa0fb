/*
 * Closes the track-info progress dialog and shows a long toast saying the track info could not be
 * fetched, using the owner as the context.
 */
package net.mivorio.dev446828.app530265;

import android.widget.Toast;

final class UnableToGetInfoRunnable2 implements Runnable
{
  final Audio99357 player;

  UnableToGetInfoRunnable2(Audio99357 player)
  {
    this.player = player;
  }

  @Override
  public final void run()
  {
    this.player.removeDialog(Audio99357.TRACK_INFO_PROGRESS_DIALOG);
    Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
