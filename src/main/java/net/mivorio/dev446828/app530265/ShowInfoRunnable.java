/*
 * Shows the info dialog with only the item's title and description. It first removes dialog 3 and
 * ends the info lookup and task. Year, album, artist and comment are blanked. The fields are set
 * before prepareInfoDialog, which runs before the shown flag and showDialog(2).
 */
package net.mivorio.dev446828.app530265;

final class ShowInfoRunnable implements Runnable
{
   final Audio104742 activity;
   final AudioItem item;

   ShowInfoRunnable(Audio104742 activity, AudioItem item)
   {
      this.activity = activity;
      this.item = item;
   }

   public final void run()
   {
      activity.removeDialog(3);
      activity.finishInfoLookup();
      activity.clearInfoTask();
      activity.trackTitle = item.getTitle();
      activity.trackYear = "";
      activity.trackAlbum = "";
      activity.trackArtist = "";
      activity.trackComment = "";
      activity.trackDescription = item.getDescription();
      activity.prepareInfoDialog();
      activity.infoDialogShown = true;
      activity.showDialog(2);
   }
}
