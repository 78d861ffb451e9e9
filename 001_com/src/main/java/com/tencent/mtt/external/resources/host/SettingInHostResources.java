package com.tencent.mtt.external.resources.host;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.AppContext;

/**
 * The host's resources as the crash reporter sees them: a crash in the home page's code is kept
 * (count and last reason) in the "host_resources" preferences.
 */
public class SettingInHostResources {
	private static SettingInHostResources instance;

	public static synchronized SettingInHostResources getInstance() {
		if (instance == null) {
			instance = new SettingInHostResources();
		}
		return instance;
	}

	public void onCrash(String crashReason) {
		SharedPreferences prefs = AppContext.getContext().getSharedPreferences("host_resources", Context.MODE_PRIVATE);
		prefs.edit().putInt("crash_count", prefs.getInt("crash_count", 0) + 1).putString("last_crash", crashReason)
				.commit();
	}
}
