/*
 * Closes the track-info progress dialog and shows a long toast saying the track info could not be
 * fetched, using the player as the context.
 */
package net.mivorio.dev446828.app530265;

import android.widget.Toast;

final class UnableToGetInfoRunnableB implements Runnable
{
  final Audio99358 player;

  UnableToGetInfoRunnableB(Audio99358 player)
  {
    this.player = player;
  }

  @Override
  public final void run()
  {
    this.player.removeDialog(Audio99358.TRACK_INFO_PROGRESS_DIALOG);
    Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
