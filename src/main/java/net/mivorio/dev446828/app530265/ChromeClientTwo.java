/*
 * Answers the storage-quota and geolocation requests of an Html36681 page's WebView, reading the
 * page's geolocationEnabled flag at the moment each prompt arrives.
 */
package net.mivorio.dev446828.app530265;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class ChromeClientTwo extends WebChromeClient {
   /**
    * Only geolocationEnabled is read from the page; the quota callback doesn't touch it.
    */
   final Html36681 page;

   ChromeClientTwo(Html36681 page) {
      this.page = page;
   }

   @Override
   public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
      // Grants twice the estimated size; the offered quota and total are ignored.
      quotaUpdater.updateQuota(2L * estimatedDatabaseSize);
   }

   @Override
   public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
      // When geolocation is off the request is denied, and the denial is not remembered.
      if(this.page.geolocationEnabled) {
         // A grant is also given with retain false, so every later request from the origin is
         // decided again by the current flag.
         callback.invoke(origin, true, false);
      } else {
         callback.invoke(origin, false, false);
      }
   }
}
