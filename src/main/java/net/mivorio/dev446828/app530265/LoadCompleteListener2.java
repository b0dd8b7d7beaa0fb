/*
 * Receives the looked-up TrackInfo for one AudioItem on Audio99385. It replaces the progress
 * dialog with the info dialog, filling the owner's info fields from the item and from the result
 * when there is one.
 */
package net.mivorio.dev446828.app530265;

final class LoadCompleteListener2 implements TrackInfoListener {

  final Audio99385 owner;
  final AudioItem item;

  LoadCompleteListener2(Audio99385 owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    // The progress dialog and pending item go first, before any field is overwritten.
    owner.removeDialog(Audio99385.TRACK_INFO_PROGRESS_DIALOG);
    owner.clearInfoItem();
    owner.infoTitle = item.getTitle();
    // A null result blanks artist, album and year, so no earlier track's values remain.
    if (trackInfo != null) {
      owner.infoArtist = trackInfo.getArtist();
      owner.infoAlbum = trackInfo.getAlbum();
      owner.infoYear = trackInfo.getYear();
    }
    else {
      owner.infoArtist = "";
      owner.infoAlbum = "";
      owner.infoYear = "";
    }
    // The comment is always blanked and the description always taken from the item, whatever
    // trackInfo holds.
    owner.infoComment = "";
    owner.infoDescription = item.getDescription();
    // The scroll is reset so that each new track opens its dialog from the start.
    owner.resetInfoScroll();
    // The flag is set before the dialog is shown, and the task is cleared so a new request can
    // start.
    owner.infoDialogShown = true;
    owner.clearInfoTask();
    owner.showDialog(Audio99385.TRACK_INFO_DIALOG);
  }
}
