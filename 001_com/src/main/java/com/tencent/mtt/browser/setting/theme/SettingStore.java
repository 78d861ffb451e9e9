package com.tencent.mtt.browser.setting.theme;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.AppContext;

/**
 * Small settings kept in the "setting_store" preferences: named strings, and whether the voice
 * assistant reads its answers aloud (on unless turned off).
 */
public class SettingStore {
	static final String PREFS = "setting_store";
	static final String KEY_VOICE = "key_voice_broadcast";

	private static SettingStore instance;

	public static synchronized SettingStore getInstance() {
		if (instance == null) {
			instance = new SettingStore();
		}
		return instance;
	}

	private static SharedPreferences prefs() {
		return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return prefs().getString(key, defValue);
	}

	public static void setString(String key, String value) {
		prefs().edit().putString(key, value).apply();
	}

	public boolean isVoiceEnabled() {
		return prefs().getBoolean(KEY_VOICE, true);
	}
}
