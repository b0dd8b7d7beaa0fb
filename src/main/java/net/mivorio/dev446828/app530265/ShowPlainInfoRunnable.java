/*
 * Closes the track info progress dialog of an Audio99362 activity, clears its info item and lookup
 * task, and opens the info dialog with just the item's title and description.
 */
package net.mivorio.dev446828.app530265;

/**
 * Shows the info dialog for an item
 * without any extra track details.
 */
final class ShowPlainInfoRunnable implements Runnable {

  final Audio99362 owner;
  final AudioItem item;

  ShowPlainInfoRunnable(Audio99362 owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void run() {
    owner.removeDialog(Audio99362.TRACK_INFO_PROGRESS_DIALOG);
    // Item and task are cleared before anything is shown, so this path closes out the pending
    // lookup for the item.
    owner.clearInfoItem();
    owner.clearInfoTask();
    // Every info field is reset, so nothing from a previously shown item reaches the dialog.
    owner.infoTitle = item.getTitle();
    owner.infoArtist = "";
    owner.infoAlbum = "";
    owner.infoYear = "";
    owner.infoComment = "";
    owner.infoDescription = item.getDescription();
    // The scroll reset comes with the field reset, before the dialog is shown.
    owner.resetInfoScroll();
    // The flag is set before showDialog, so it already reads true while the dialog is built.
    owner.infoDialogShown = true;
    owner.showDialog(Audio99362.TRACK_INFO_DIALOG);
  }
}
