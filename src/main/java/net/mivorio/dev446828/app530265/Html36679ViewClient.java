/*
 * Ties a WebView's page-load start and finish events to the Html36679 page's progress flag and
 * spinner.
 */
package net.mivorio.dev446828.app530265;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Links open in the page's own WebView. While a page loads, the refresh item shows its spinner;
 * the flag replays it if the menu is built later.
 */
final class Html36679ViewClient extends WebViewClient {
   final Html36679 page;

   Html36679ViewClient(Html36679 page, byte unused) {
      this.page = page;
   }

   @Override
   public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      // The flag and the spinner change together, so progressRequested always matches the spinner
      // state last asked for.
      page.progressRequested = true;
      page.showProgress();
   }

   @Override
   public final void onPageFinished(WebView view, String url) {
      // Undoes both halves of onPageStarted in the same order.
      page.progressRequested = false;
      page.hideProgress();
   }
}
