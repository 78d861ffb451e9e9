package com.tencent.mtt.browser.notification;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.utils.DeviceUtils;

/**
 * The browser's resident notification: on the first start it is switched on where the device
 * shows custom notifications properly, unless the user chose before.
 */
public class NotificationCenter {
	static final String KEY = "key_notification_show";

	public static void checkOnFirstBoot() {
		SharedPreferences p = AppContext.getContext().getSharedPreferences("mulit_process_public_settings",
				Context.MODE_PRIVATE);
		if (!p.contains(KEY)) {
			p.edit().putBoolean(KEY, !DeviceUtils.isCustomNotificationBroken).apply();
		}
	}
}
