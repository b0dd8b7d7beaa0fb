package net.mivorio.dev446828.app530265;

final class ErrorCallback implements TrackListener
{
   final Audio104742 activity;
   final AudioItem item;

   ErrorCallback(Audio104742 audio104742, AudioItem audioitem)
   {
      activity = audio104742;
      item = audioitem;
   }

   @Override
   public final void onError(String s, int i)
   {
      String s1 = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
      // Only codes -1 and -3 record the failing URL in errorUrl; any other code is ignored.
      switch (i)
      {
         default:
            return;

         case -3:
         case -1:
            activity.errorUrl = s;
            break;
      }
   }

   @Override
   public final void onLoaded(LoadResult loadresult)
   {
      activity.onTrackInfoLoaded(item, loadresult);
   }
}
