/*
 * Swaps the owner's track info progress dialog for the info dialog, filled from the given load
 * result, then passes the item's URI to shouldFetchInfo. It removes and shows dialogs, so it has
 * to run on the owner's main thread.
 */
package net.mivorio.dev446828.app530265;

/**
 * Shows the info dialog for a loaded track.
 */
final class ShowStreamInfoRunnableAlt implements Runnable {

  final Audio99385 owner;
  final AudioItem item;
  final LoadResult result;

  ShowStreamInfoRunnableAlt(Audio99385 owner, AudioItem item, LoadResult result) {
    this.owner = owner;
    this.item = item;
    this.result = result;
  }

  @Override
  public final void run() {
    // Dialog 3 is removed before dialog 2 is shown. The flag is set first, and the URI is
    // checked only after the dialog is up.
    owner.removeDialog(Audio99385.TRACK_INFO_PROGRESS_DIALOG);
    owner.setTrackInfo(item, result);
    owner.resetInfoScroll();
    owner.infoDialogShown = true;
    owner.showDialog(Audio99385.TRACK_INFO_DIALOG);
    owner.shouldFetchInfo(item.getUri());
  }
}
