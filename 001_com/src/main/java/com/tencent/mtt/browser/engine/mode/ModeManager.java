package com.tencent.mtt.browser.engine.mode;

import com.tencent.mtt.browser.setting.prefs.AppSettings;

/**
 * The browsing mode: the special (incognito) mode leaves no traces, so no start snapshot of it is
 * shown either.
 */
public class ModeManager {
	private static ModeManager sInstance;

	public static synchronized ModeManager getInstance() {
		if (sInstance == null) {
			sInstance = new ModeManager();
		}
		return sInstance;
	}

	public boolean isSpecialMode() {
		return AppSettings.getInstance().getBoolean2("key_incongnito", false);
	}
}
