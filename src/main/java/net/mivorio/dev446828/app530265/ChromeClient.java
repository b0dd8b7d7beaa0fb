/*
 * Supplies a WebChromeClient that answers only storage-quota requests; every other callback keeps
 * WebChromeClient's default behaviour.
 */
package net.mivorio.dev446828.app530265;

import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

/**
 * The chrome client of Html36668-36671, which build it without a page. With no page to ask for
 * geolocationEnabled (false on all four), a geolocation request stays unanswered.
 */
final class ChromeClient extends WebChromeClient {

   /**
    * For an estimate of 3,000,000 bytes, the new quota is 6,000,000 bytes.
    */
   @Override
   public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
      // Grants twice the estimated size; the offered quota and total are ignored.
      quotaUpdater.updateQuota(2L * estimatedDatabaseSize);
   }
}
