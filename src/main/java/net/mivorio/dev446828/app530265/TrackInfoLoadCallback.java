/*
 * Receives loaded track info and shows the info dialog. It removes the progress dialog, drops the
 * task, fills the owner's info fields from the item and the result, resets the scroll to the top,
 * and opens the dialog.
 */
package net.mivorio.dev446828.app530265;

final class TrackInfoLoadCallback implements TrackInfoListener
{
  final AudioItem item;
  final Audio99357 player;

  TrackInfoLoadCallback(Audio99357 player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onInfoLoaded(TrackInfo trackInfo)
  {
    this.player.removeDialog(Audio99357.TRACK_INFO_PROGRESS_DIALOG);
    this.player.clearInfoTask();
    this.player.infoTitle = this.item.getTitle();
    // A null result leaves artist, album and genre empty, but the dialog still opens with the
    // item's title and description.
    if (trackInfo != null)
    {
      this.player.infoArtist = trackInfo.getArtist();
      this.player.infoAlbum = trackInfo.getAlbum();
      this.player.infoGenre = trackInfo.getGenre();
    }
    else
    {
      this.player.infoArtist = "";
      this.player.infoAlbum = "";
      this.player.infoGenre = "";
    }
    this.player.infoComment = "";
    this.player.infoDetails = this.item.getDescription();
    this.player.infoScrollY = 0;
    this.player.infoDialogShown = true;
    this.player.clearPendingInfoItem();
    this.player.showDialog(Audio99357.TRACK_INFO_DIALOG);
  }
}
