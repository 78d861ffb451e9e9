/*
 * Sends feeds stat keys through StatManager and keeps tab-list request counters that getStatInfo
 * formats and reset zeroes. The report methods, getStatInfo and reset all take the instance lock,
 * so a reader never sees a half-updated set. getNetworkType separately maps the active connection
 * to a small code for the reports.
 */
package com.tencent.mtt.browser.homepage.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.stat.StatManager;

/**
 * Feeds stat keys, counted through StatManager, and the network type the feeds reports carry:
 * 0 none, 1 wifi, 2 mobile, 4 a 2G mobile network.
 */
public class FeedsStatReporter {
	private static final FeedsStatReporter sInstance = new FeedsStatReporter();

	private int requestCount = 0;
	private int failureCount = 0;
	private long lastDuration = 0;

	public static FeedsStatReporter getInstance() {
		return sInstance;
	}

	public void report(String key) {
		StatManager.getInstance().userBehavior(key);
	}

	public void reportAction(String key) {
		StatManager.getInstance().userBehavior(key);
	}

	/**
	 * A success adds to the request count but not to the failure count. Tab 3 sends the key
	 * "ADHF8_3_1".
	 */
	public synchronized void reportTabListSuccess(int tabId, long duration) {
		requestCount++;
		lastDuration = duration;
		report(String.format("ADHF8_%d_1", tabId));
	}

	/**
	 * cached tells whether the tab still had stored cards to show.
	 */
	public synchronized void reportTabListFailure(int tabId, long duration, int code, boolean cached) {
		// Example: a success and then a failure of tab 3 taking 420 ms gives getStatInfo
		// "2_1_420". With cached false, the failure sends "ADHF8_3_2" and "ADHF6_3_2".
		requestCount++;
		failureCount++;
		lastDuration = duration;
		report(String.format("ADHF8_%d_2", tabId));
		if (!cached)
			report(String.format("ADHF6_%d_2", tabId));
	}

	/**
	 * Only sends a key; the counters are left as they are.
	 */
	public void reportUpdateCheck(boolean success, long duration) {
		report(success ? "ADNQ3" : "ADNQ4");
	}

	/**
	 * Requests, failures and the last duration, as "requests_failures_duration".
	 */
	public synchronized String getStatInfo() {
		return requestCount + "_" + failureCount + "_" + lastDuration;
	}

	public int getNetworkType() {
		try {
			ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			// No active network, or one not connected, yields 0. Any exception thrown on the way
			// also ends in 0.
			if (info == null || !info.isConnected())
				return 0;
			if (info.getType() == ConnectivityManager.TYPE_WIFI)
				return 1;
			// Every non-wifi connection is judged by its subtype. The five listed slow subtypes
			// give 4; any other subtype, including an unknown one, gives 2.
			switch (info.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return 4;
				default:
					return 2;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Zeroes all three counters under the same lock as the report methods, so getStatInfo returns
	 * "0_0_0" right after.
	 */
	public synchronized void reset() {
		requestCount = 0;
		failureCount = 0;
		lastDuration = 0;
	}

	public void clear() {
		reset();
	}
}
