/*
 * Relays track-load results for one item to the activity. A loaded result goes to
 * onTrackInfoLoaded together with the item. Only the bad-page and no-status-page error codes
 * record the failing URL in errorUrl.
 */
package net.mivorio.dev446828.app530265;

final class ErrorCallback implements TrackListener
{
   final Audio104742 activity;
   final AudioItem item;

   ErrorCallback(Audio104742 activity, AudioItem item)
   {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onError(String url, int code)
   {
      switch (code)
      {
         // Every other error code is ignored.
         default:
            return;

         case MetadataLoadTask.ERROR_BAD_PAGE:
         case MetadataLoadTask.ERROR_NO_STATUS_PAGE:
            activity.errorUrl = url;
            break;
      }
   }

   @Override
   public final void onLoaded(LoadResult result)
   {
      activity.onTrackInfoLoaded(item, result);
   }
}
