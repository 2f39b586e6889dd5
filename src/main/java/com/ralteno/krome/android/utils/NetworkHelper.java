package com.ralteno.krome.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Single instance class that checks network connectivity.
 */
public class NetworkHelper {

	private static NetworkHelper mInstance;
	
	private static Context mContext;
	
	private NetworkHelper(Context context) {
		mContext = context;
	}
	
	/**
	 * Must run before isOnline or getInstance. Until then getInstance returns null and isOnline
	 * fails on the null context.
	 */
	public static void init(Context context) {
		mInstance = new NetworkHelper(context);
	}
	
	public static NetworkHelper getInstance() {
		return mInstance;
	}
	
	/**
	 * Checks if there is any connectivity to any network (Mobile or WIFI)
	 * @return true if there is connectivity, false otherwise.
	 */
	public static boolean isOnline() {
	    ConnectivityManager cm = 
	        (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // No active network gives null. A network that is still connecting counts as online.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
}
