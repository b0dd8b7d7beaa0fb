package net.mivorio.dev446828.app530265;

final class ErrorCallback2 implements TrackListener
{
   final Audio95533 activity;
   final AudioItem item;

   ErrorCallback2(Audio95533 audio95533, AudioItem audioitem)
   {
      activity = audio95533;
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
