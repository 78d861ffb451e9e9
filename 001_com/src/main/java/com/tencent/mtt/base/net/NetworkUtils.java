package com.tencent.mtt.base.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.tencent.mtt.AppContext;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The current network (type, Wi-Fi name, carrier and its codes) and the route settings the IP-list
 * server sends: the addresses to report to and to clear, and whether routing is on.
 * NetworkInfo of base.network is this class.
 */
public class NetworkUtils {
	public static final int TYPE_NONE = 0;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_MOBILE = 2;

	static final String PREFS = "network_route";
	private static volatile NetworkInfo sActive;
	private static boolean sRouteEnabled = true;

	private static Context ctx() {
		return AppContext.getContext();
	}

	/** Reads the active network again. */
	public static void refreshNetworkState() {
		ConnectivityManager cm = (ConnectivityManager) ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
		sActive = cm == null ? null : cm.getActiveNetworkInfo();
	}

	private static NetworkInfo active() {
		refreshNetworkState();
		return sActive;
	}

	public static boolean isNetworkAvailable() {
		NetworkInfo ni = active();
		return ni != null && ni.isConnected();
	}

	public static boolean isWifiConnected() {
		NetworkInfo ni = active();
		return ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static int getNetworkType() {
		NetworkInfo ni = active();
		if (ni == null || !ni.isConnected()) {
			return TYPE_NONE;
		}
		return ni.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
	}

	public static String getWifiName() {
		try {
			WifiManager wm = (WifiManager) ctx().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String ssid = info == null ? null : info.getSSID();
			return ssid == null ? "" : ssid.replace("\"", "");
		} catch (Exception e) {
			return "";
		}
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) ctx().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The mobile network's kind (LTE, UMTS, ...). */
	public static String getMobileName() {
		NetworkInfo ni = active();
		return ni == null ? "" : ni.getSubtypeName();
	}

	private static String operator() {
		TelephonyManager tm = telephony();
		String op = tm == null ? null : tm.getNetworkOperator();
		return op == null ? "" : op;
	}

	/** The mobile country code (first three digits of the operator code). */
	public static String getCodePrefix() {
		String op = operator();
		return op.length() >= 3 ? op.substring(0, 3) : "";
	}

	/** The mobile network code (the digits after the country code). */
	public static String getCodeSuffix() {
		String op = operator();
		return op.length() > 3 ? op.substring(3) : "";
	}

	public static String getCarrier() {
		TelephonyManager tm = telephony();
		String name = tm == null ? null : tm.getNetworkOperatorName();
		return name == null ? "" : name;
	}

	private static SharedPreferences prefs() {
		return ctx().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The addresses network reports go to. */
	public static void reportIpList(ArrayList<String> ips) {
		prefs().edit().putStringSet("report_ips", new HashSet<String>(ips == null ? new ArrayList<String>() : ips)).apply();
	}

	/** The addresses whose cached data is to be dropped. */
	public static void clearIpList(ArrayList<String> ips) {
		prefs().edit().putStringSet("clear_ips", new HashSet<String>(ips == null ? new ArrayList<String>() : ips)).apply();
	}

	public static ArrayList<String> getReportIpList() {
		return new ArrayList<String>(prefs().getStringSet("report_ips", new HashSet<String>()));
	}

	public static void setRouteEnabled(boolean enabled) {
		sRouteEnabled = enabled;
	}

	/** Saves the route switch the server sent. */
	public static void applyRouteConfig() {
		prefs().edit().putBoolean("route_enabled", sRouteEnabled).apply();
	}

	public static boolean isRouteEnabled() {
		return prefs().getBoolean("route_enabled", true);
	}
}
