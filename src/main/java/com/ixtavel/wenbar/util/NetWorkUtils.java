/*
 * Both checks ask ConnectivityManager for the active network and return false when there is none.
 * One requires its state to be CONNECTED, the other only that it is available.
 */
package com.ixtavel.wenbar.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class NetWorkUtils {

	// 当前网络是否已连接
	public static boolean isConnectedByState(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.getState() == NetworkInfo.State.CONNECTED;
	}

	// 当前是否有可用的网络
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isAvailable();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated like having no active network.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
