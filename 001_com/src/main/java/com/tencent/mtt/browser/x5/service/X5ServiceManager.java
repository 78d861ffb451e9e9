package com.tencent.mtt.browser.x5.service;

import com.tencent.mtt.boot.browser.AppLifecycleListener;
import com.tencent.mtt.browser.engine.BrowserEngine3;

/**
 * Starts the web engine's own services after the first screen: the engine's plug-ins are looked
 * up again and its network state is brought up to date.
 */
public class X5ServiceManager implements AppLifecycleListener {
	private static X5ServiceManager sInstance;

	public static synchronized X5ServiceManager getInstance() {
		if (sInstance == null) {
			sInstance = new X5ServiceManager();
		}
		return sInstance;
	}

	@Override
	public void load() {
		BrowserEngine3 engine = BrowserEngine3.getInstance();
		engine.refreshApnState();
		engine.refreshPlugins();
	}
}
