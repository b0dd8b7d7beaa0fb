/*
 * Closes Audio99357's track-info progress dialog, drops the running lookup and pending item, and
 * then fills the info fields from the item alone and opens the info dialog.
 */
package net.mivorio.dev446828.app530265;

/**
 * Shows dialog 2 with only the item's title and details; artist, album, genre and comment are
 * always blank here.
 */
final class ItemInfoDialogRunnable2 implements Runnable
{
  final AudioItem item;
  final Audio99357 player;

  ItemInfoDialogRunnable2(Audio99357 player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void run()
  {
    // The lookup state is cleared before any field is written, so a new request can start while
    // the dialog is shown.
    this.player.removeDialog(Audio99357.TRACK_INFO_PROGRESS_DIALOG);
    this.player.clearInfoTask();
    this.player.clearPendingInfoItem();
    this.player.infoTitle = this.item.getTitle();
    this.player.infoArtist = "";
    this.player.infoAlbum = "";
    this.player.infoGenre = "";
    this.player.infoComment = "";
    this.player.infoDetails = this.item.getDescription();
    // The scroll offset is zeroed for every item. The flag is set before showDialog, so it already
    // holds when the dialog is built.
    this.player.infoScrollY = 0;
    this.player.infoDialogShown = true;
    this.player.showDialog(Audio99357.TRACK_INFO_DIALOG);
  }
}
