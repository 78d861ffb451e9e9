package com.tencent.mtt.browser.download.safety;

import com.tencent.mtt.browser.setting.prefs.AppSettings;

/**
 * The switch of the apk safety check: when it is on, a downloaded apk is checked before it is
 * offered, and the check, not the chooser, tells the user that the download was added.
 */
public class ApkSafetyCheck {
	static final String KEY_ENABLED = "key_apk_safety_check_enabled";

	public static boolean isEnabled() {
		return AppSettings.getInstance().getBoolean(KEY_ENABLED, false);
	}
}
