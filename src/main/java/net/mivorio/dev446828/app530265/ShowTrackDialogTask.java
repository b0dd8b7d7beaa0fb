/*
 * Swaps dialog 3 for dialog 2, filled from the loaded result. applyTrackInfo copies the result
 * into the activity, prepareInfoDialog builds the dialog, and infoDialogShown is set before
 * showing. Finally the item's URI is passed to isNewStreamUrl.
 */
package net.mivorio.dev446828.app530265;

final class ShowTrackDialogTask implements Runnable
{
   final Audio104742 activity;
   final AudioItem item;
   final LoadResult info;

   ShowTrackDialogTask(Audio104742 audio, AudioItem audioItem, LoadResult result)
   {
      activity = audio;
      item = audioItem;
      info = result;
   }

   /**
    * Track info is applied before the dialog is prepared and shown.
    */
   public final void run()
   {
      activity.removeDialog(3);
      activity.applyTrackInfo(item, info);
      activity.prepareInfoDialog();
      activity.infoDialogShown = true;
      activity.showDialog(2);
      activity.isNewStreamUrl(item.getUri());
   }
}
