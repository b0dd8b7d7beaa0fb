package net.mivorio.dev446828.app530265;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class NetworkUtils2 {

	public static String resolveUrl(String path, String basePath) {
		String resolvedUrl = "";
		
		// if a full URL was provided, we'll just use it
		if(path != null) {
			if((path.length() > 4 && "http:".equalsIgnoreCase(path.substring(0, 5))) || (path.length() > 5 && "https:".equalsIgnoreCase(path.substring(0, 6))) || (path.length() > 4 && "rtsp:".equalsIgnoreCase(path.substring(0, 5)))) {
				resolvedUrl = path;
			} else {
				URI parentUri;
				try {
					// if a URL wasn't provided, we will assume it is a relative path
					parentUri = new URI(basePath);
					
					URI newChild = parentUri.resolve(new URI(path));
					if(newChild != null) {
						resolvedUrl = newChild.toString();
						
						if(!URLUtil.isValidUrl(resolvedUrl)) {
							resolvedUrl = "";
						}
					}
				
				} catch(URISyntaxException e) {
					e.printStackTrace();
					
					resolvedUrl = "";
				}
			}
		}
		
		return resolvedUrl;
	}
	
	/**
	 * Returns true only when the active network is a connected, unroamed WiFi or Ethernet network.
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isOnWifiOrEthernet(Context context) {
		NetworkInfo networkInfo = getActiveNetwork(context);
		
		boolean isWifiOrEthernet = networkInfo != null && !networkInfo.isRoaming() && (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET || networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
				
		if(isWifiOrEthernet) {
			// is that network connected?
			networkInfo = getActiveNetwork(context);
			boolean isConnected = networkInfo != null ? networkInfo.isConnected() : false;
			
			if(isConnected) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the currently active network.
	 * 
	 * @param context
	 * @return null if there is no active network, otherwise the network info
	 */
	private static NetworkInfo getActiveNetwork(Context context) {
        // getActiveNetworkInfo() returns null when no network is active.
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
	}
	
	/**
	 * Returns whether or not a URL answers a HEAD request with HTTP_OK.
	 * 
	 * @param urlToTest URL to test HTTP_OK against
	 * @return
	 */
	public static boolean isUrlReachable(String urlToTest) {
		boolean canBeAccessed = false;
		
		if(urlToTest != null && urlToTest.length() > 0) {
		
			URL url;
			try {
				URI uri = new URI(urlToTest);
				url = uri.toURL();
				
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				
				// even if this fails, disconnect is guaranteed to be called
				try {
					connection.setRequestMethod("HEAD");
					int responseCode = connection.getResponseCode();

					canBeAccessed = responseCode == HttpURLConnection.HTTP_OK;
				} finally {
				
					connection.disconnect();
				}
				
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException | ClassCastException e) {
				// No scheme, or a scheme that is not HTTP, such as file:
				e.printStackTrace();
			}
				
		} else {
			canBeAccessed = false;
		}
		
		return canBeAccessed;
	}
}
