package com.tencent.mtt.browser;

import com.tencent.mtt.browser.engine.BrowserEngine3;

/**
 * Whether the browser runs in debug mode (the engine's log is switched on).
 */
public class BrowserDebug {
	public static boolean isEnabled() {
		return BrowserEngine3.getInstance().isLogEnabled();
	}
}
