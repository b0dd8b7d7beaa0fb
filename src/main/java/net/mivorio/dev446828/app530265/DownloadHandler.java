/*
 * Acts as a WebView's DownloadListener and turns each download into an ACTION_VIEW intent started
 * from the activity.
 */
package net.mivorio.dev446828.app530265;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * A link the WebView can't show (a file to download) is handed to an app that views or saves it.
 */
final class DownloadHandler implements DownloadListener {
   private final Activity activity;

   DownloadHandler(Activity activity) {
      this.activity = activity;
   }

   @Override
   public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
      // Only the URL is passed on. If no installed app handles it, startActivity throws
      // ActivityNotFoundException, which isn't caught here.
      activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
   }
}
