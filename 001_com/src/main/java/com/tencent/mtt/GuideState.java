/*
 * Records in private preferences whether the first-run guide is done: a lazily made singleton
 * reads and writes one boolean, false until set. Each call fetches the preferences through
 * AppContext, whose context must already be set.
 */
package com.tencent.mtt;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the first-run guide has been gone through.
 */
public class GuideState {
	private static final String PREFS = "guide_state";
	private static final String KEY_COMPLETED = "completed";
	private static GuideState sInstance;

	public static synchronized GuideState getInstance() {
		if (sInstance == null) {
			sInstance = new GuideState();
		}
		return sInstance;
	}

	private SharedPreferences prefs() {
		return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public boolean isCompleted() {
		return prefs().getBoolean(KEY_COMPLETED, false);
	}

	public void setCompleted(boolean completed) {
		prefs().edit().putBoolean(KEY_COMPLETED, completed).apply();
	}
}
