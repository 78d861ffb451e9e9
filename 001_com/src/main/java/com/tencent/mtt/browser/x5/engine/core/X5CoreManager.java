package com.tencent.mtt.browser.x5.engine.core;

import com.tencent.mtt.browser.engine.BrowserEngine3;

/**
 * The web core's side of leaving the browser: before exit its cookies and state are written.
 */
public class X5CoreManager {
	private static X5CoreManager sInstance;

	public static synchronized X5CoreManager getInstance() {
		if (sInstance == null) {
			sInstance = new X5CoreManager();
		}
		return sInstance;
	}

	public void beforeExit() {
		BrowserEngine3.getInstance().flushState();
	}
}
