package com.tencent.mtt.browser.homepage.view.feeds;

import com.tencent.mtt.base.stat.StatManager;

/**
 * Counts the feeds quality test keys (BQFD*).
 */
public class BqAdapter {
	public static void addBqTestStatistics(String key) {
		StatManager.getInstance().userBehavior(key);
	}
}
