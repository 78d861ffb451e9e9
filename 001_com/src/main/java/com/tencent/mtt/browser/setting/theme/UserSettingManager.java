/*
 * Reads and writes boolean switches in the private "user_settings" preferences through a lazily
 * created singleton. Each call fetches the preferences again from the app context.
 */
package com.tencent.mtt.browser.setting.theme;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.AppContext;

/**
 * The user's switches for the web core ("user_settings" preferences): pre-connecting and SPDY.
 */
public class UserSettingManager {
	private static UserSettingManager sInstance;

	public static synchronized UserSettingManager getInstance() {
		if (sInstance == null) {
			sInstance = new UserSettingManager();
		}
		return sInstance;
	}

	private SharedPreferences prefs() {
		return AppContext.getContext().getSharedPreferences("user_settings", Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean def) {
		return prefs().getBoolean(key, def);
	}

	public void setBoolean(String key, boolean value) {
		// apply() writes to disk in the background, but the next getBoolean sees the new value at
		// once.
		prefs().edit().putBoolean(key, value).apply();
	}

	public boolean isSpdyEnabled() {
		// On unless it was stored as false.
		return getBoolean("setting_key_spdy", true);
	}
}
