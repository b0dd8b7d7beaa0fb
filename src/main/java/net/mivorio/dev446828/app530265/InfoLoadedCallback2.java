/*
 * Receives the loaded info for one AudioItem on Audio95533. It closes progress dialog 3, copies
 * the item's text and the loaded metadata into the activity's fields, and then opens dialog 2.
 */
package net.mivorio.dev446828.app530265;

final class InfoLoadedCallback2 implements TrackInfoListener
{
   final Audio95533 activity;
   final AudioItem item;

   InfoLoadedCallback2(Audio95533 activity, AudioItem item)
   {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onInfoLoaded(TrackInfo info)
   {
      // The progress dialog goes first, so it is gone before dialog 2 is requested.
      activity.removeDialog(3);
      activity.finishInfoLookup();
      activity.trackTitle = item.getTitle();
      // A null result leaves artist, album and year empty. The title and description always come
      // from the item, and the comment is always cleared.
      if (info != null) {
         activity.trackArtist = info.getArtist();
         activity.trackAlbum = info.getAlbum();
         activity.trackYear = info.getYear();
      } else {
         activity.trackYear = "";
         activity.trackAlbum = "";
         activity.trackArtist = "";
      }
      activity.trackComment = "";
      activity.trackDescription = item.getDescription();
      // prepareInfoDialog runs only after every track field is assigned, and infoDialogShown is
      // set before showDialog is called.
      activity.prepareInfoDialog();
      activity.infoDialogShown = true;
      // Clearing the task lets a new lookup start.
      activity.clearInfoTask();
      activity.showDialog(2);
   }
}
