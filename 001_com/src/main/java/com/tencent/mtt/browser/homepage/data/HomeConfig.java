package com.tencent.mtt.browser.homepage.data;

public class HomeConfig {
	/**
	 * Set, the feeds lists show only the cards kept in memory and never refresh by themselves on
	 * resume; clear, they load from memory, then the database, then the server.
	 */
	public static boolean useLocalCache = false;
}
