/*
 * Singleton facade over HomeSettings: the tab list version and each tab's refresh time are read
 * and written there, so this object holds no state itself.
 */
package com.tencent.mtt.browser.homepage.data;

/**
 * The tab list version and each tab's last refresh time, kept in HomeSettings.
 */
public class TabCacheStore {
	private static final TabCacheStore sInstance = new TabCacheStore();

	public static TabCacheStore getInstance() {
		return sInstance;
	}

	public String getVersion() {
		return HomeSettings.getInstance().getFeedsTabInfoVersion();
	}

	public void setVersion(String version) {
		HomeSettings.getInstance().setFeedsTabInfoVersion(version);
	}

	public void setTabUpdateTime(int tabId, long time) {
		HomeSettings.getInstance().setFeedsTabUpdatedTime(tabId, time);
	}

	/**
	 * Gives back what setTabUpdateTime stored for the tab id, in whatever unit the caller passed.
	 */
	public long getLastRefreshTime(int tabId) {
		return HomeSettings.getInstance().getFeedsTabUpdatedTime(tabId);
	}
}
