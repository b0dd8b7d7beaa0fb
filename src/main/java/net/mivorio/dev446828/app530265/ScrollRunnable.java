/*
 * Scrolls the given view back to the activity's saved infoScrollY, with the horizontal offset at
 * zero, each time it runs.
 */
package net.mivorio.dev446828.app530265;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable
{
   final ScrollView scrollView;
   final Audio104742 activity;

   ScrollRunnable(Audio104742 activity, ScrollView scrollView)
   {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   public final void run()
   {
      scrollView.scrollTo(0, activity.infoScrollY);
   }
}
