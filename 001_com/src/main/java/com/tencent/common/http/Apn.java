/*
 * Classifies the device's current connection into one of the APN_ integer types and turns a type
 * into a short name. Every query calls activeNetwork afresh, so nothing is cached and the results
 * follow the network as it changes. setApplicationContext has to run first: with no context
 * activeNetwork gives null and the type reads as APN_NONE.
 */
package com.tencent.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * The current network, read from ConnectivityManager at each call. Types: APN_NONE (no
 * network), APN_2G, APN_3G, APN_4G, APN_WIFI, APN_UNKNOWN (another connected network).
 */
public class Apn {

	/**
	 * These numbers are also what getUploadApn reports, so changing them changes the reported
	 * values.
	 */
	public static final int APN_NONE = 0;
	public static final int APN_2G = 1;
	public static final int APN_3G = 2;
	public static final int APN_4G = 3;
	public static final int APN_WIFI = 4;
	public static final int APN_UNKNOWN = 5;

	private static Context sContext;

	public static void setApplicationContext(Context context) {
		sContext = context;
	}

	/**
	 * Returns null both for a missing context and for any exception from the system service, so
	 * callers only need a null check.
	 */
	@SuppressWarnings("deprecation")
	private static NetworkInfo activeNetwork() {
		if (sContext == null) {
			return null;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean isNetworkConnected() {
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	@SuppressWarnings("deprecation")
	public static boolean isNetworkAvailable() {
		NetworkInfo info = activeNetwork();
		// Stricter than isNetworkConnected: the network must also report itself available.
		return info != null && info.isAvailable() && info.isConnected();
	}

	@SuppressWarnings("deprecation")
	public static int getApnTypeS() {
		NetworkInfo info = activeNetwork();
		if (info == null || !info.isConnected()) {
			return APN_NONE;
		}
		// Ethernet is counted as APN_WIFI, so isWifiMode is also true on a wired connection.
		if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
			return APN_WIFI;
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return APN_UNKNOWN;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return APN_2G;
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return APN_4G;
		// Any mobile subtype not listed above, including an unknown one, is treated as 3G.
		default:
			return APN_3G;
		}
	}

	public static int getApnType() {
		return getApnTypeS();
	}

	public static boolean isWifiMode() {
		return getApnTypeS() == APN_WIFI;
	}

	public static boolean is2GMode() {
		return getApnTypeS() == APN_2G;
	}

	public static boolean is3GMode() {
		return getApnTypeS() == APN_3G;
	}

	public static boolean is4GMode() {
		return getApnTypeS() == APN_4G;
	}

	/** True on a mobile (paid) connection. */
	public static boolean isCharge() {
		int type = getApnTypeS();
		// APN_UNKNOWN and APN_NONE count as not charged.
		return type == APN_2G || type == APN_3G || type == APN_4G;
	}

	/** True on wifi that the system does not report as metered. */
	public static boolean isFreeWifi() {
		if (!isWifiMode()) {
			return false;
		}
		// sContext is non-null here, because isWifiMode can only be true after activeNetwork has
		// found a context.
		ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null && !cm.isActiveNetworkMetered();
	}

	public static String getApnName(int type) {
		switch (type) {
		case APN_2G:
			return "2g";
		case APN_3G:
			return "3g";
		case APN_4G:
			return "4g";
		case APN_WIFI:
			return "wifi";
		case APN_UNKNOWN:
			return "unknown";
		// Covers APN_NONE and any number outside the constants; for example, 7 gives "none".
		default:
			return "none";
		}
	}

	/** The name, with the access point's BSSID after it on wifi ("wifi_<bssid>"). */
	@SuppressWarnings("deprecation")
	public static String getApnNameWithBSSID(int type) {
		String name = getApnName(type);
		if (type == APN_WIFI && sContext != null) {
			try {
				WifiManager wm = (WifiManager) sContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wm == null ? null : wm.getConnectionInfo();
				// A failure or a missing BSSID leaves the plain "wifi" name.
				if (info != null && info.getBSSID() != null) {
					name = name + "_" + info.getBSSID();
				}
			} catch (Exception e) {
			}
		}
		return name;
	}

	/** The type as reported in uploads: the same numbers as getApnTypeS. */
	public static int getUploadApn() {
		return getApnTypeS();
	}
}
