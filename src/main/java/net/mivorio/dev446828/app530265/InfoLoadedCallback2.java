package net.mivorio.dev446828.app530265;

final class InfoLoadedCallback2 implements TrackInfoListener
{
   final Audio95533 activity;
   final AudioItem item;

   InfoLoadedCallback2(Audio95533 imActivity, AudioItem ai)
   {
      activity = imActivity;
      item = ai;
   }

   @Override
   public final void onInfoLoaded(TrackInfo trackinfo)
   {
      activity.removeDialog(3);
      activity.finishInfoLookup();
      activity.trackTitle = item.getTitle();
      // A null result leaves artist, album and year empty. The title and description always come
      // from the item, and the comment is always cleared.
      if (trackinfo != null) {
         activity.trackArtist = trackinfo.getArtist();
         activity.trackAlbum = trackinfo.getAlbum();
         activity.trackYear = trackinfo.getYear();
      } else {
         activity.trackYear = "";
         activity.trackAlbum = "";
         activity.trackArtist = "";
      }
      activity.trackComment = "";
      activity.trackDescription = item.getDescription();
      activity.prepareInfoDialog();
      activity.infoDialogShown = true;
      activity.clearInfoTask();
      activity.showDialog(2);
   }
}
