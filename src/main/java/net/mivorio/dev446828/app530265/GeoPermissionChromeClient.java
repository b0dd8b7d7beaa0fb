/*
 * A WebChromeClient for Html36932 pages. It grants each database quota request twice the estimated
 * size, and it answers geolocation prompts from the page's geolocationEnabled flag.
 */
package net.mivorio.dev446828.app530265;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class GeoPermissionChromeClient extends WebChromeClient {
   final Html36932 page;

   GeoPermissionChromeClient(Html36932 page) {
      this.page = page;
   }

   /**
    * The byte argument is ignored; this constructor only delegates.
    */
   GeoPermissionChromeClient(Html36932 page, byte unused) {
      this(page);
   }

   @Override
   public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
      // For example, an estimate of 5 MB gives a quota of 10 MB; the current and total quotas are
      // not consulted.
      quotaUpdater.updateQuota(2L * estimatedDatabaseSize);
   }

   @Override
   public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
      // When geolocation is off the request is denied, and the denial is not remembered.
      if(this.page.geolocationEnabled) {
         // Granted, but not retained, so the next request prompts again.
         callback.invoke(origin, true, false);
      } else {
         callback.invoke(origin, false, false);
      }

   }
}
