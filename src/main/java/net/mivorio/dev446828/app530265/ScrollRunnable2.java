/*
 * Scrolls an Audio95533 info ScrollView back to the activity's stored vertical offset when posted.
 */
package net.mivorio.dev446828.app530265;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable
{
   final ScrollView scrollView;
   final Audio95533 activity;

   ScrollRunnable2(Audio95533 activity, ScrollView scrollView)
   {
      this.activity = activity;
      this.scrollView = scrollView;
   }

   public final void run()
   {
      // Restores the saved vertical offset; the horizontal offset is always 0.
      scrollView.scrollTo(0, activity.infoScrollY);
   }
}
