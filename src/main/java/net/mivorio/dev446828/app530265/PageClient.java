/*
 * A WebViewClient that, on each page start and finish, reaches into the activity hosting the
 * WebView by reflection. It sets that activity's progressOnStart flag and calls its show or hide
 * method for the progress spinner.
 */
package net.mivorio.dev446828.app530265;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The view client of Html36668-36671, which build it without a page. Links open in the page's
 * own WebView. While a page loads, the refresh item shows its spinner: the page is the WebView's
 * context, and its progress members are reached by name, as the pages reach WebView's methods.
 */
final class PageClient extends WebViewClient {

   @Override
   public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      setProgress(view, true);
   }

   @Override
   public final void onPageFinished(WebView view, String url) {
      setProgress(view, false);
   }

   // progressOnStart replays the spinner if the menu is built later.
   private static void setProgress(WebView view, boolean shown) {
      Object page = view.getContext();
      try {
         // getDeclaredField and getDeclaredMethod see only the context's own class, not its
         // superclasses; a page without both members, or any reflective failure, just shows no
         // spinner.
         page.getClass().getDeclaredField("progressOnStart").setBoolean(page, shown);
         page.getClass().getDeclaredMethod(shown ? "showActionProgress" : "hideActionProgress").invoke(page);
      } catch (ReflectiveOperationException ignored) {
      }
   }
}
