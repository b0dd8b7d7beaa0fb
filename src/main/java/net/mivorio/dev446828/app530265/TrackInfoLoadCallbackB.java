/*
 * Receives loaded track info and shows the info dialog. It removes the progress dialog, drops the
 * task, fills the player's info fields from the item and the result, resets scrollPosition to the
 * top, and opens the dialog.
 */
package net.mivorio.dev446828.app530265;

final class TrackInfoLoadCallbackB implements TrackInfoListener
{
  final AudioItem item;
  final Audio99358 player;

  TrackInfoLoadCallbackB(Audio99358 player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onInfoLoaded(TrackInfo trackInfo)
  {
    this.player.removeDialog(Audio99358.TRACK_INFO_PROGRESS_DIALOG);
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
    this.player.scrollPosition = 0;
    this.player.infoDialogShown = true;
    this.player.clearPendingInfoItem();
    this.player.showDialog(Audio99358.TRACK_INFO_DIALOG);
  }
}
