package com.tencent.mtt.browser.homepage.data;

public class HomeConfig {
	/**
	 * The feeds lists first show the cards kept from the last run before asking the server.
	 */
	public static boolean useLocalCache = true;
}
