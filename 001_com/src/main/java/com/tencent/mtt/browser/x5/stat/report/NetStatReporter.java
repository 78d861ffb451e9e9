package com.tencent.mtt.browser.x5.stat.report;

import com.tencent.mtt.base.stat.StatManager;

import java.util.HashMap;

/**
 * Reports how a network transfer went (the network, the address, the time it took and its kind)
 * to the statistics, as event "NET_STAT".
 */
public class NetStatReporter {
	private static NetStatReporter sInstance;

	public static synchronized NetStatReporter getInstance() {
		if (sInstance == null) {
			sInstance = new NetStatReporter();
		}
		return sInstance;
	}

	public void report(String apn, String url, String costTime, int type) {
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("apn", apn);
		data.put("url", url);
		data.put("cost", costTime);
		data.put("type", String.valueOf(type));
		StatManager.getInstance().recordEvent("NET_STAT", data);
	}
}
