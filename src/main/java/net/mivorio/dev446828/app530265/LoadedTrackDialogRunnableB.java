/*
 * Replaces Audio99358's progress dialog with the info dialog for an item and its loaded
 * LoadResult.
 */
package net.mivorio.dev446828.app530265;

/**
 * Shows dialog 2 for a loaded result, then passes the item's URI to isDifferentFromLastError once the dialog is
 * requested.
 */
final class LoadedTrackDialogRunnableB
  implements Runnable
{
  final AudioItem item;
  final Audio99358 player;
  final LoadResult result;

  LoadedTrackDialogRunnableB(Audio99358 player, AudioItem item, LoadResult result)
  {
    this.player = player;
    this.item = item;
    this.result = result;
  }

  @Override
  public final void run()
  {
    this.player.removeDialog(Audio99358.TRACK_INFO_PROGRESS_DIALOG);
    // applyTrackInfo fills the fields from the item and the result before the scroll reset, the
    // flag and the dialog request, so the dialog shows the new track.
    this.player.applyTrackInfo(this.item, this.result);
    this.player.scrollPosition = 0;
    this.player.infoDialogShown = true;
    this.player.showDialog(Audio99358.TRACK_INFO_DIALOG);
    this.player.isDifferentFromLastError(this.item.getUri());
  }
}
