/*
 * Static device checks shared by the cache code. isNetworkAvailable and canDownload read the
 * static context, so it must be set before either is called; canUseCache needs no context.
 */
package net.mivorio.dev446828.app530265;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * The device checks of the cache: network and external storage. context is the application
 * context, set when AudioCacheService is created.
 */
final class NetworkUtils {
	static Context context;

	/**
	 * True when the active network is connected, of any kind.
	 */
	static boolean isNetworkAvailable() {
		NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network the info is null, which counts as unavailable.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * True while cached files can be read: external storage is mounted.
	 */
	static boolean canUseCache() {
		String state = Environment.getExternalStorageState();
		// A read-only mount still allows reading cached files, while canDownload demands a
		// writable mount.
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * True when queued downloads may start: external storage is writable and the device is on
	 * Wi-Fi or Ethernet.
	 */
	static boolean canDownload() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && NetworkUtils2.isOnWifiOrEthernet(context);
	}
}
