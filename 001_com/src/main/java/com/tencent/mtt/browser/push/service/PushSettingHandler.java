package com.tencent.mtt.browser.push.service;

import com.tencent.mtt.browser.setting.prefs.PushSettings;

/**
 * The push settings were opened from a push message: the badge it counted is cleared.
 */
public class PushSettingHandler {

	public static void onPushSettingOpened() {
		PushSettings.getInstance().setPushBadge(0);
	}
}
