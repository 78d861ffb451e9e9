package com.tencent.mtt.external.market.inhost;

import android.content.Context;

import com.tencent.mtt.AppContext;

/** When the app-usage data was last uploaded (kept in the "qqmarket_usage" preferences). */
public class UsageTimeHelper {
	private static final String PREFS = "qqmarket_usage";
	private static final String KEY_LAST_TIME = "last_update_usage_time";

	/** The time of the last upload in ms, 0 when there was none. */
	public static long getLastTime() {
		return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_LAST_TIME, 0L);
	}

	public static void setLastTime(long time) {
		AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_LAST_TIME, time)
				.commit();
	}
}
