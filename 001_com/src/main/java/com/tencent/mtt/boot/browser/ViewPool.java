package com.tencent.mtt.boot.browser;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * Copies the values of an older preference file into the boot settings when they are first used.
 */
public class ViewPool {

	/** Puts every value of the source into the editor under its own key and type. */
	@SuppressWarnings("unchecked")
	public static void copyPrefs(SharedPreferences source, SharedPreferences.Editor editor) {
		if (source == null || editor == null) {
			return;
		}
		for (Map.Entry<String, ?> e : source.getAll().entrySet()) {
			Object v = e.getValue();
			String k = e.getKey();
			if (v instanceof Boolean) {
				editor.putBoolean(k, (Boolean) v);
			} else if (v instanceof Integer) {
				editor.putInt(k, (Integer) v);
			} else if (v instanceof Long) {
				editor.putLong(k, (Long) v);
			} else if (v instanceof Float) {
				editor.putFloat(k, (Float) v);
			} else if (v instanceof String) {
				editor.putString(k, (String) v);
			} else if (v instanceof Set) {
				editor.putStringSet(k, (Set<String>) v);
			}
		}
	}
}
