package com.lorbemex.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the in-house ad server.
 */
public class ServerInteraction {

	/**
	 * Base address of the ad server; a request is this plus the query, e.g.
	 * "http://localhost:8080/" + "?pkg_name=...". Defaults to an ad server on this machine.
	 */
	public static String serverUrl = "http://localhost:8080/";
	/**
	 * Kind of connection of the last request: 1 for wifi, 2 for mobile.
	 */
	public static int connectionmode;

	/**
	 * Sends a GET request of serverUrl + query.
	 * 
	 * @return the response body, or null when the request fails
	 */
	public static String requestServer(Context context, String query) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(serverUrl + query).openConnection();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.d("mobAd", "request failed " + e.getMessage());
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * @return true when the active network is a connected wifi network
	 */
	public static boolean isConnectedToWIFI(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
