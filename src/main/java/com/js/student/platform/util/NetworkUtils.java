/*
 * Reads connectivity from ConnectivityManager three ways: getNetworkType classifies the active
 * network into an enum, isNetworkAvailable answers yes or no for it, and getNetworkStatus checks
 * the Wi-Fi and mobile entries separately and returns an int constant. toggleVisibilityByNetwork
 * builds on isNetworkAvailable.
 */
package com.js.student.platform.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

public class NetworkUtils {
	
	/**
	 * Return values of getNetworkStatus.
	 */
	public static final int NETWORK_STATE_NONE = 0;
	public static final int NETWORK_STATE_WIFI = 1;
	public static final int NETWORK_STATE_MOBILE = 2;
	
    public static enum NetworkType {
        NOT_CONNECTED,
        TYPE_WIFI,
        TYPE_WAP,
        TYPE_NET,
    }

    /**
     * Returns NOT_CONNECTED when there is no active network, for types other than Wi-Fi and
     * mobile, and for mobile with empty extra info. A mobile extra equal to "cmnet" after
     * lowercasing gives TYPE_NET, any other text TYPE_WAP; Locale.CHINA keeps the lowercasing
     * independent of the device locale.
     */
    public static NetworkType getNetworkType(Context context) {
        NetworkType netState = NetworkType.NOT_CONNECTED;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo mNetworkINfo = connMgr.getActiveNetworkInfo();
            if (mNetworkINfo == null) {
                return netState;
            }
            if (mNetworkINfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netState = NetworkType.TYPE_WIFI;
            } else if (mNetworkINfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String netMode = mNetworkINfo.getExtraInfo();
                if (!TextUtils.isEmpty(netMode)) {
                    if (netMode.toLowerCase(Locale.CHINA).equals("cmnet")) {
                        netState = NetworkType.TYPE_NET;
                    } else {
                        netState = NetworkType.TYPE_WAP;
                    }
                }
            }
        }
        return netState;
    }

    /**
     * A network that is still connecting counts as available.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isConnectedOrConnecting();
            }
        }
        return false;
    }
    
	public static int getNetworkStatus(Context context) {
		int netState = NETWORK_STATE_NONE;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifi = connectivity.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		// Wi-Fi is checked first, so with both networks up the result is WIFI; connecting counts
		// as up.
		if (wifi == NetworkInfo.State.CONNECTED
				|| wifi == NetworkInfo.State.CONNECTING) {
			netState = NETWORK_STATE_WIFI;
		} else {
			NetworkInfo mobileInfo = connectivity.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE);
			// A device without a mobile entry gets a null state, which matches neither constant
			// and leaves NONE.
			NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
			if (mobile == NetworkInfo.State.CONNECTED
					|| mobile == NetworkInfo.State.CONNECTING) {
				netState = NETWORK_STATE_MOBILE;
			}
		}
		return netState;
	}
	
	/**
	 * The view is shown only while offline and hidden while a network is available or connecting.
	 */
	public static void toggleVisibilityByNetwork(Context context,
			ViewGroup rootView) {
		if (isNetworkAvailable(context)) {
			rootView.setVisibility(View.GONE);
		} else {
			rootView.setVisibility(View.VISIBLE);
		}
	}
}
