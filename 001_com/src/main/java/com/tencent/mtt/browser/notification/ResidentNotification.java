package com.tencent.mtt.browser.notification;

import android.content.Context;

import com.tencent.mtt.browser.push.tips.PushTipsManager;
import com.tencent.mtt.browser.setting.prefs.GeneralPrefs;

/**
 * The resident notification as the settings switch it: shown in the style the user picked
 * (key_notification_type: 0 weather, 2 constellation) while the notification is switched on.
 */
public class ResidentNotification {
	static final int ID = 83;

	/** Shows the notification when it is switched on; force shows it whatever the switch says. */
	public void show(Context context, boolean force) {
		GeneralPrefs prefs = GeneralPrefs.getInstance();
		if (force || prefs.isNotificationShow()) {
			PushTipsManager.getInstance().showResidentNotification(prefs.getNotificationType());
		}
	}

	public static void cancel() {
		PushTipsManager.getInstance().cancelResidentNotification();
	}
}
