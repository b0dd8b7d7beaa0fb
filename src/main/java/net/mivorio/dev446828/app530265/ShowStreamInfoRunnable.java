/*
 * Runs when a lookup for an Audio99362 activity finishes: the progress dialog goes, setTrackInfo
 * copies the result in, and the info dialog opens.
 */
package net.mivorio.dev446828.app530265;

/**
 * Shows the info dialog for a loaded track.
 */
final class ShowStreamInfoRunnable implements Runnable {

  final Audio99362 owner;
  final AudioItem item;
  final LoadResult result;

  ShowStreamInfoRunnable(Audio99362 owner, AudioItem item, LoadResult result) {
    this.owner = owner;
    this.item = item;
    this.result = result;
  }

  @Override
  public final void run() {
    // Dialog 3 is removed before dialog 2 is shown. The flag is set first, and the URI is
    // checked only after the dialog is up.
    owner.removeDialog(Audio99362.TRACK_INFO_PROGRESS_DIALOG);
    // setTrackInfo runs before showDialog, so the dialog is created from this item's result rather
    // than an earlier one.
    owner.setTrackInfo(item, result);
    owner.resetInfoScroll();
    owner.infoDialogShown = true;
    owner.showDialog(Audio99362.TRACK_INFO_DIALOG);
    owner.shouldFetchInfo(item.getUri());
  }
}
