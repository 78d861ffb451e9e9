package com.tencent.mtt.browser.x5.settings;

import android.content.Context;

import com.tencent.mtt.boot.browser.BrowserBootManager;
import com.tencent.mtt.browser.engine.BrowserEngine3;

/**
 * The web core as the settings show it: whether it is in use, its channel and its version.
 */
public class X5Settings {
	private static X5Settings sInstance;

	public static synchronized X5Settings getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new X5Settings();
		}
		return sInstance;
	}

	public boolean isX5Enabled() {
		return !BrowserBootManager.getInstance().isX5Disabled() && BrowserEngine3.getInstance().isX5Enabled();
	}

	public String getChannel() {
		return BrowserEngine3.getInstance().getChannel();
	}

	public String getCoreVersionName() {
		String v = BrowserEngine3.getInstance().getCoreVersion();
		return v == null ? "" : v;
	}
}
