package com.tencent.mtt.browser.homepage.appcenter;

import android.text.TextUtils;

import com.tencent.mtt.browser.setting.prefs.AppSettings;

/**
 * The web apps the user opened, by kind: their ids are kept (most recent first, at most 20) for
 * the app center's update check.
 */
public class AppUpdateManager {
	private static final int MAX_IDS = 20;
	private static AppUpdateManager sInstance;

	public static synchronized AppUpdateManager getInstance() {
		if (sInstance == null) {
			sInstance = new AppUpdateManager();
		}
		return sInstance;
	}

	/** The settings key that holds the ids of the apps of the kind (18: opened from a push). */
	public static String getTypeKey(int type) {
		return "key_app_update_ids_" + type;
	}

	/** Puts the app's id first in the kept list under the key. */
	public synchronized void updateApp(int appId, String key) {
		AppSettings settings = AppSettings.getInstance();
		String old = settings.getString(key, "");
		StringBuilder ids = new StringBuilder(String.valueOf(appId));
		int count = 1;
		if (!TextUtils.isEmpty(old)) {
			for (String id : old.split(",")) {
				if (count >= MAX_IDS) {
					break;
				}
				if (!id.equals(String.valueOf(appId)) && id.length() > 0) {
					ids.append(',').append(id);
					count++;
				}
			}
		}
		settings.setString(key, ids.toString());
	}

	public String getAppIds(String key) {
		return AppSettings.getInstance().getString(key, "");
	}
}
