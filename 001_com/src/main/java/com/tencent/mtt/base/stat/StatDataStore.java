package com.tencent.mtt.base.stat;

import MTT.CommContentPV;
import MTT.STCommonAppInfo;
import MTT.UserBehaviorPV;
import MTT.VideoStatPlayInfo;

import com.tencent.mtt.base.wup.WupFileNames;
import com.tencent.mtt.browser.setting.prefs.AppSettings;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds the current slot's StatPayload and the finished slots not yet reported. A finished slot is
 * written to its data file (StatCacheWriter) and removed once the server has taken it.
 */
public class StatDataStore {
	/** A slot is closed after this long. */
	static final long SLOT_DURATION = 60 * 60 * 1000L;
	private static final String KEY_SLOT = "key_stat_current_slot";

	private static StatDataStore instance;

	private StatPayload current;
	private final ArrayList<StatPayload> pending = new ArrayList<StatPayload>();
	private boolean enabled = true;
	private long startTime;
	private long loginTime;
	private int loginType;
	private String channelId = "";
	private int channelType;
	private String actionUrl = "";
	private final long[] metrics = new long[16];

	public static synchronized StatDataStore getInstance() {
		if (instance == null) {
			instance = new StatDataStore();
		}
		return instance;
	}

	StatDataStore() {
		current = new StatPayload(0, System.currentTimeMillis());
		load();
	}

	/** Continues the slot numbering saved by the last run. */
	public synchronized void load() {
		int slot = 0;
		try {
			slot = AppSettings.getInstance().getInt2(KEY_SLOT, 0);
		} catch (Throwable t) {
		}
		if (slot > current.slot) {
			current.slot = slot;
			current.name = "slot_" + slot;
		}
	}

	public synchronized StatPayload getCurrent() {
		return current;
	}

	public synchronized ArrayList<StatPayload> getPendingPayloads() {
		return new ArrayList<StatPayload>(pending);
	}

	public synchronized boolean isCurrentEmpty() {
		return current.isEmpty();
	}

	/** Closes the current slot when it has lasted SLOT_DURATION. */
	public synchronized void checkCurrent() {
		if (System.currentTimeMillis() - current.time >= SLOT_DURATION && !current.isEmpty()) {
			startNewSlot();
		}
	}

	/** The current slot becomes pending and is saved; a new empty slot follows it. */
	public synchronized void startNewSlot() {
		StatPayload done = current;
		pending.add(done);
		StatWorker.getInstance().post(new StatCacheWriter(done.copy()));
		current = new StatPayload(done.slot + 1, System.currentTimeMillis());
		try {
			AppSettings.getInstance().putInt(KEY_SLOT, current.slot);
		} catch (Throwable t) {
		}
	}

	/** The server has the slot: drop it and its file. */
	public synchronized void removeSlot(int slot) {
		for (int i = pending.size() - 1; i >= 0; i--) {
			if (pending.get(i).slot == slot) {
				pending.remove(i);
			}
		}
		File f = WupFileNames.getDataFile(slot % 5);
		if (f != null && f.exists()) {
			f.delete();
		}
	}

	public synchronized boolean isEnabled() {
		return enabled;
	}

	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Counts a behaviour: entries of the same module add up their counts (modifier). */
	public synchronized void add(UserBehaviorPV pv) {
		if (!enabled || pv == null || pv.module == null) {
			return;
		}
		UserBehaviorPV old = current.behaviorPvs.get(pv.module);
		if (old == null) {
			current.behaviorPvs.put(pv.module, pv);
		} else {
			old.modifier += pv.modifier;
		}
	}

	public synchronized void add(VideoStatPlayInfo info) {
		if (enabled && info != null) {
			current.videoPlays.add(info);
		}
	}

	public synchronized void add(CommStatData data) {
		if (enabled && data != null) {
			current.commStats.put(String.valueOf(current.commStats.size()), data);
		}
	}

	public synchronized void add(CommContentPV pv) {
		if (enabled && pv != null) {
			current.contentPvs.put(String.valueOf(current.contentPvs.size()), pv);
		}
	}

	public synchronized void add(STCommonAppInfo info) {
		if (enabled && info != null) {
			current.commonAppInfos.add(info);
		}
	}

	public synchronized void addCode(int code) {
		if (enabled) {
			current.codes.add(code);
		}
	}

	/** Adds the sixteen performance values to the running sums. */
	public synchronized void addMetrics(long... values) {
		for (int i = 0; i < values.length && i < metrics.length; i++) {
			metrics[i] += values[i];
		}
	}

	public synchronized long getMetric(int index) {
		return metrics[index];
	}

	public synchronized void setStartTime(long time) {
		startTime = time;
	}

	public synchronized long getStartTime() {
		return startTime;
	}

	public synchronized void setLoginType(int type) {
		loginType = type;
	}

	public synchronized int getLoginType() {
		return loginType;
	}

	public synchronized void setLoginTime(long time) {
		loginTime = time;
	}

	public synchronized long getLoginTime() {
		return loginTime;
	}

	public synchronized void setChannelInfo(String id, int type, String url) {
		channelId = id;
		channelType = type;
		actionUrl = url;
	}
}
