/*
 * Counts events and times actions for the session on one shared instance, all under its own lock.
 * upload() builds the report parameters from those counters while holding the lock, clears them,
 * and then reports through StatManager after releasing the lock. The add overloads pass records to
 * StatDataStore. An ETPV goes straight into the store's current payload while holding the store's
 * own monitor.
 */
package com.tencent.mtt.base.stat;

import MTT.CommContentPV;
import MTT.ETPV;
import MTT.STCommonAppInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The session's page views and timed actions: event counts by module, how long actions took and
 * the performance values; upload() reports them as one "session_pv" event and starts over. Items
 * that belong to the slot data (ET PVs, content PVs, app infos, stat data) go to StatDataStore.
 */
public class StatPvRecorder {
	private static final StatPvRecorder sInstance = new StatPvRecorder();

	/**
	 * Keys are module_pvType, with "_c" added for clicks; addEvent("home", 3, true, 0) adds 1
	 * under "home_3_c". A LinkedHashMap keeps the report in first-seen order.
	 */
	private final LinkedHashMap<String, Integer> events = new LinkedHashMap<String, Integer>();
	/**
	 * Keyed module/page/type. A second startAction before its endAction overwrites the earlier
	 * start time.
	 */
	private final HashMap<String, Long> actionStarts = new HashMap<String, Long>();
	private final LinkedHashMap<String, Long> actionTimes = new LinkedHashMap<String, Long>();
	/**
	 * Eleven running sums, reported as perf_0 to perf_10 and zeroed by each upload.
	 */
	private final long[] metrics = new long[11];
	private boolean enabled = true;
	private boolean started = false;
	private boolean loginOk = false;
	private long startTime;

	public static StatPvRecorder getInstance() {
		return sInstance;
	}

	public synchronized void start() {
		started = true;
		// start() sets the time only while it is 0. A time given to setStartTime beforehand is
		// kept, and a repeated start() does not reset the clock.
		if (startTime == 0) {
			startTime = System.currentTimeMillis();
		}
	}

	public synchronized void setStartTime(long time) {
		startTime = time;
	}

	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public synchronized void setLoginResult(boolean ok) {
		loginOk = ok;
	}

	public synchronized void addEvent(String module, int pvType, boolean isClick, int modifier) {
		// While disabled, events are dropped rather than queued. A null module is also ignored.
		if (!enabled || module == null) {
			return;
		}
		String key = module + "_" + pvType + (isClick ? "_c" : "");
		Integer n = events.get(key);
		// A modifier below 1 counts as 1, so 0 or -5 adds 1 and 4 adds 4.
		events.put(key, (n == null ? 0 : n) + Math.max(1, modifier));
	}

	private static String actionKey(String module, String page, String type) {
		return module + "/" + page + "/" + type;
	}

	public synchronized void startAction(String module, String page, String type) {
		actionStarts.put(actionKey(module, page, type), System.currentTimeMillis());
	}

	/** Adds the time since the matching startAction to the action's total. */
	public synchronized void endAction(String module, String page, String type) {
		String key = actionKey(module, page, type);
		// Removing the start means each start is ended at most once; an endAction with no start is
		// ignored. Starting at 1000 ms and ending at 1600 ms adds 600 to the key's total.
		Long start = actionStarts.remove(key);
		if (start != null) {
			Long total = actionTimes.get(key);
			actionTimes.put(key, (total == null ? 0 : total) + System.currentTimeMillis() - start);
		}
	}

	public synchronized void addMetrics(long... values) {
		// Values past the eleventh are ignored. Fewer values add only to the first slots:
		// addMetrics(5, 7) changes perf_0 and perf_1.
		for (int i = 0; i < values.length && i < metrics.length; i++) {
			metrics[i] += values[i];
		}
	}

	public void add(CommStatData data) {
		StatDataStore.getInstance().add(data);
	}

	public void add(CommContentPV pv) {
		StatDataStore.getInstance().add(pv);
	}

	public void add(STCommonAppInfo info) {
		StatDataStore.getInstance().add(info);
	}

	public void add(ETPV pv) {
		if (pv != null) {
			// The key is the payload's current ETPV count, so ETPVs get "0", "1", "2" and so on in
			// arrival order.
			synchronized (StatDataStore.getInstance()) {
				StatPayload current = StatDataStore.getInstance().getCurrent();
				current.etPvs.put(String.valueOf(current.etPvs.size()), pv);
			}
		}
	}

	public synchronized int getEventCount(String key) {
		Integer n = events.get(key);
		return n == null ? 0 : n;
	}

	/** Reports the session so far and clears it. */
	public void upload() {
		HashMap<String, String> params = new HashMap<String, String>();
		synchronized (this) {
			// Metrics alone do not trigger a report. They keep accumulating until a call finds
			// events or action times.
			if (!enabled || (events.isEmpty() && actionTimes.isEmpty())) {
				return;
			}
			for (Map.Entry<String, Integer> e : events.entrySet()) {
				params.put(e.getKey(), String.valueOf(e.getValue()));
			}
			// Action keys use "/" and event keys use "_", and both go into the same parameter map.
			for (Map.Entry<String, Long> e : actionTimes.entrySet()) {
				params.put(e.getKey(), String.valueOf(e.getValue()));
			}
			for (int i = 0; i < metrics.length; i++) {
				params.put("perf_" + i, String.valueOf(metrics[i]));
				// Metrics are zeroed here, but actionStarts is not cleared, so an action still
				// open survives the upload and is ended later.
				metrics[i] = 0;
			}
			params.put("login", loginOk ? "1" : "0");
			// startTime is never reset, so the duration is the time since the session start, not
			// since the last upload. It is 0 if no start time was ever set.
			params.put("duration", String.valueOf(startTime > 0 ? System.currentTimeMillis() - startTime : 0));
			events.clear();
			actionTimes.clear();
		}
		// The report runs after the lock is released, so reporting never blocks other callers of
		// this recorder.
		StatManager.getInstance().report(new CommStatData("session_pv", params));
	}
}
