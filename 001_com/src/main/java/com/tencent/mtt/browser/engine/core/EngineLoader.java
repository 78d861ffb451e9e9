package com.tencent.mtt.browser.engine.core;

import com.tencent.mtt.browser.engine.BrowserEngine3;

/**
 * Loads the web engine ahead of the first page, off the main thread.
 */
public class EngineLoader {
	private static EngineLoader sInstance;

	public static synchronized EngineLoader getInstance() {
		if (sInstance == null) {
			sInstance = new EngineLoader();
		}
		return sInstance;
	}

	public void preload() {
		BrowserEngine3 engine = BrowserEngine3.getInstance();
		if (!engine.isLoaded()) {
			engine.load();
		}
	}
}
