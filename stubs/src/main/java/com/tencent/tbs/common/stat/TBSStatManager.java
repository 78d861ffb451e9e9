package com.tencent.tbs.common.stat;

import java.util.HashMap;

/**
 * Stand-in for the TBS statistics: counts the user actions reported to it (the statistics server
 * cannot be had).
 */
public class TBSStatManager {
	private static TBSStatManager sInstance;
	private final HashMap<String, Integer> counts = new HashMap<String, Integer>();

	public static synchronized TBSStatManager getInstance() {
		if (sInstance == null) {
			sInstance = new TBSStatManager();
		}
		return sInstance;
	}

	public synchronized void userBehaviorStatistics(String key) {
		Integer n = counts.get(key);
		counts.put(key, n == null ? 1 : n + 1);
	}

	public synchronized int getCount(String key) {
		Integer n = counts.get(key);
		return n == null ? 0 : n;
	}
}
