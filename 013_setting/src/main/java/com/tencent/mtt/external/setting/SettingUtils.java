package com.tencent.mtt.external.setting;

import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.GeneralPrefs;

/** Small questions the about page asks about the stored state. */
final class SettingUtils {
	/** The last update check found a newer version. */
	static boolean hasNewVersion() {
		return GeneralPrefs.getInstance().isNewVersion();
	}

	/** The feedback service has answered the user's feedback and the answer is still unread. */
	static boolean isFeedbackReplied() {
		return AppSettings.getInstance().getBoolean("key_feedback_replied", false);
	}
}
