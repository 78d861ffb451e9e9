package com.tencent.mtt.browser.setting.manager;

import com.tencent.mtt.browser.setting.prefs.MediaPrefs;

/** The browser's settings as the feature pages read them. */
public class BrowserSettings {
	private static BrowserSettings sInstance;

	public static synchronized BrowserSettings getInstance() {
		if (sInstance == null)
			sInstance = new BrowserSettings();
		return sInstance;
	}

	/** Whether the volume keys turn pages (the browser's setting for zone 1). */
	public boolean isVolumeKeyPageTurn() {
		return MediaPrefs.getInstance().isVolumeKeyOpen(1);
	}
}
