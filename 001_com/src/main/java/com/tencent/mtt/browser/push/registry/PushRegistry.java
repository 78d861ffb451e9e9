package com.tencent.mtt.browser.push.registry;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Registers the browser for push messages: the registration (its kind and time) is kept, and the
 * push request of the next WUP round carries it.
 */
public class PushRegistry {
	static final String PREFS = "push_registry";

	public static void register(Context context, int type) {
		SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		p.edit().putInt("type", type).putLong("time", System.currentTimeMillis()).apply();
	}

	public static long getRegisterTime(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong("time", 0);
	}
}
