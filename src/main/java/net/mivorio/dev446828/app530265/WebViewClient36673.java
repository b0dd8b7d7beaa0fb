/*
 * Reports page loading to Html36673. Each callback writes showProgressOnMenu first and then calls
 * showProgress or hideProgress, so the flag is current when those methods run.
 */
package net.mivorio.dev446828.app530265;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Links open in the page's own WebView. While a page loads, the refresh item shows its spinner;
 * the flag replays it if the menu is built later.
 */
final class WebViewClient36673 extends WebViewClient {
   final Html36673 page;

   WebViewClient36673(Html36673 page) {
      this.page = page;
   }

   @Override
   public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      page.showProgressOnMenu = true;
      page.showProgress();
   }

   @Override
   public final void onPageFinished(WebView view, String url) {
      page.showProgressOnMenu = false;
      page.hideProgress();
   }
}
