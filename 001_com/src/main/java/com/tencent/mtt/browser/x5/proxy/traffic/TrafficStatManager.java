package com.tencent.mtt.browser.x5.proxy.traffic;

import com.tencent.mtt.browser.setting.prefs.AppSettings;

/**
 * The data-saver totals: bytes the pages used and bytes the compression proxy saved, kept in the
 * public settings so they survive restarts.
 */
public class TrafficStatManager {
	static final String KEY_USED = "key_flow_used_length_sum";
	static final String KEY_REDUCED = "key_flow_reduced_length_sum";
	private static final TrafficStatManager instance = new TrafficStatManager();

	public static TrafficStatManager getInstance() {
		return instance;
	}

	/** { used bytes, saved bytes } */
	public long[] getTrafficData() {
		AppSettings s = AppSettings.getInstance();
		return new long[] { s.getLong(KEY_USED, 0L), s.getLong(KEY_REDUCED, 0L) };
	}

	public void clearTrafficData() {
		AppSettings s = AppSettings.getInstance();
		s.setLong(KEY_USED, 0L);
		s.setLong(KEY_REDUCED, 0L);
	}
}
