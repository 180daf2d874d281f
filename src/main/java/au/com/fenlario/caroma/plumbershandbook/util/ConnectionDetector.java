/*
 * Asks the connectivity service for the active network and reports whether it is connected.
 */
package au.com.fenlario.caroma.plumbershandbook.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {

	/**
	 * True when a network is connected.
	 */
	public static boolean isConnectedToInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network, info is null, and that counts as offline.
		return info != null && info.isConnected();
	}
}
