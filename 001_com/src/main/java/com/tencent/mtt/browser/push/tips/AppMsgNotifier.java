package com.tencent.mtt.browser.push.tips;

import com.tencent.mtt.browser.setting.prefs.PushSettings;

/** Messages of web apps: reading one takes it off the app's held tips and off the badge count. */
public class AppMsgNotifier {
	public static void onAppMessage(int appId) {
		PushTipsManager.getInstance().clearTips(appId);
		PushSettings settings = PushSettings.getInstance();
		int badge = settings.getPushBadge();
		if (badge > 0) {
			settings.setPushBadge(badge - 1);
		}
	}
}
