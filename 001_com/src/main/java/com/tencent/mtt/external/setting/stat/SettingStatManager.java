package com.tencent.mtt.external.setting.stat;

import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.wup.WUPRequest;

import java.util.ArrayList;

/**
 * Counts the settings the user changes, by setting type, and reports each change with the user
 * behaviour statistics ("SET_" and the type).
 */
public class SettingStatManager {
	private static final SettingStatManager instance = new SettingStatManager();
	private final int[] counts = new int[256];

	public static SettingStatManager getInstance() {
		return instance;
	}

	public synchronized void onSettingChanged(byte type) {
		counts[type & 0xff]++;
		StatManager.getInstance().userBehavior("SET_" + (type & 0xff));
	}

	public synchronized int getChangeCount(byte type) {
		return counts[type & 0xff];
	}

	/**
	 * The requests to send with the start-up batch. The changes already travel with the user
	 * behaviour statistics, so there is none of its own; never null.
	 */
	public ArrayList<WUPRequest> buildRequests() {
		return new ArrayList<WUPRequest>();
	}
}
