/*
 * Turns the app's many stat calls into counts and parameter records for the statistics store. The
 * shortcut methods pass their key to event, which does nothing while stat is switched off.
 * Otherwise event notes the key in a bounded list of recent actions, posts a count of one to the
 * StatWorker thread and, when parameters are given, posts them as a CommStatData; a few callers
 * also hand the event to the beacon reporter. Counts and records reach StatDataStore only inside
 * posted tasks, so a save, start or upload posted later runs after the events posted before it.
 * The recent-action list and the session-start map are shared by caller threads and guarded by
 * their own locks.
 */
package com.tencent.mtt.base.stat;

import MTT.CommContentPV;
import MTT.STFlowData;
import MTT.UserBehaviorPV;

import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.external.beacon.BeaconEvent;
import com.tencent.mtt.external.beacon.BeaconReporter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Records the app's statistics events. Every event name is counted as a user behaviour in the
 * current slot of StatDataStore (on the StatWorker thread); StatReporter uploads the slots.
 */
public class StatManager {
	private static StatManager instance;

	public static String notificationCount = "";
	public static String anrStackTrace = "";
	public static String crashExtraInfo = "";

	private boolean started = false;

	public static synchronized StatManager getInstance() {
		if (instance == null) {
			instance = new StatManager();
		}
		return instance;
	}

	/** Counts one occurrence of the event key. */
	public void userBehaviorStatistics(String key) {
		// Unlike count(String), this path does not add the key to the recent-action list.
		count(key, 1);
	}

	public void userBehaviorStatistics(int key) {
		userBehaviorStatistics(String.valueOf(key));
	}

	/** Counts times occurrences of the event key. */
	public void count(final String key, final int times) {
		// A null or empty key, or a zero or negative count, is dropped before anything is queued,
		// so statWithValue("k", 0) records nothing.
		if (key == null || key.length() == 0 || times <= 0) {
			return;
		}
		// The store is changed only on the StatWorker thread. The key and times are final so the
		// posted task can use them after this call returns.
		StatWorker.getInstance().post(new Runnable() {
			@Override
			public void run() {
				UserBehaviorPV pv = new UserBehaviorPV();
				pv.module = key;
				pv.pvType = 0;
				pv.isClick = true;
				// StatDataStore merges entries of one module by adding their modifiers, so
				// count("k", 2) then count("k", 3) in the same slot leave one entry with modifier
				// 5.
				pv.modifier = times;
				StatDataStore.getInstance().add(pv);
			}
		});
	}

	public void count(int key) {
		count(String.valueOf(key));
	}

	public void count(String key) {
		// The key is remembered before it is counted, and remember does not check for null or
		// empty, so an empty key is listed but never counted.
		remember(key);
		count(key, 1);
	}

	/** The last user actions, newest last, for crash and debug dumps. */
	private final java.util.LinkedList<String> recentActions = new java.util.LinkedList<String>();
	/**
	 * Caps recentActions: when an add makes the list 51 long, the oldest entry is dropped.
	 */
	private static final int MAX_RECENT = 50;
	private volatile boolean statEnabled = true;
	public String currentBookId = "";
	private final HashMap<String, Long> sessionStarts = new HashMap<String, Long>();

	private void remember(String key) {
		synchronized (recentActions) {
			// Each entry is the millisecond time, a colon, then the key, for example "12345:boot";
			// dumpUserActions strips the time by cutting at the first colon.
			recentActions.add(System.currentTimeMillis() + ":" + key);
			if (recentActions.size() > MAX_RECENT) {
				recentActions.removeFirst();
			}
		}
	}

	/** Counts the key; with params, each param is kept as a CommStatData of the key. */
	private void event(String key, java.util.Map<String, String> params) {
		// While stat is switched off, nothing about the event is kept, not even the recent-action
		// entry. The count and report calls below do not read this flag themselves.
		if (!statEnabled || key == null) {
			return;
		}
		remember(key);
		count(key, 1);
		// An empty map is treated like none: the key is only counted, and no CommStatData is
		// built.
		if (params != null && !params.isEmpty()) {
			report(new CommStatData(key, params));
		}
	}

	public void statEvent(String key) { event(key, null); }
	public void statEvent(int key) { event(String.valueOf(key), null); }
	public void statEvent(String key, HashMap<String, String> params) { event(key, params); }
	public void userAction(String key) { event(key, null); }
	public void userAction(int key) { event(String.valueOf(key), null); }
	public void reportEvent(String key) { event(key, null); }
	public void reportEvent(String key, HashMap<String, String> params) { event(key, params); beacon(key, params, false); }
	public void reportAction(String key) { event(key, null); }
	public void reportAction(int key) { event(String.valueOf(key), null); }
	public void report(String key) { event(key, null); }
	public void recordEvent(String key) { event(key, null); }
	public void recordEvent(String key, HashMap<String, String> params) { event(key, params); beacon(key, params, false); }
	/** realTime: the statistics SDK sends the event at once rather than with the next batch. */
	public void recordEvent(String key, HashMap<String, String> params, boolean realTime) { event(key, params); beacon(key, params, realTime); }

	/** Events with values also go to the statistics SDK; they wait in the reporter until it is loaded. */
	private void beacon(String key, HashMap<String, String> params, boolean realTime) {
		// The beacon path honours the same switch as event, so switching stat off stops both
		// halves of reportEvent and recordEvent.
		if (!statEnabled || key == null) {
			return;
		}
		// The caller's map is copied, or a new empty one is made for null, so changes the caller
		// makes afterwards do not reach the event.
		BeaconEvent event = new BeaconEvent(key, true, 0, 0,
				params == null ? new HashMap<String, String>() : new HashMap<String, String>(params), realTime, false);
		event.setUploader(BeaconReporter.getInstance());
		// run is called directly, so the event is handed to BeaconReporter on the caller's thread
		// rather than on StatWorker.
		event.run();
	}
	public void statAction(int key) { event(String.valueOf(key), null); }
	public void statAction(String key) { event(key, null); }
	public void statUserAction(String key) { event(key, null); }
	public void userBehavior(String key) { event(key, null); }
	public void statBehavior(String key) { event(key, null); }
	public void recordAction(String key) { event(key, null); }
	public void recordAction(int key) { event(String.valueOf(key), null); }
	public void recordStat(String key) { event(key, null); }
	public void upload(String key, java.util.Map<String, String> params) { event(key, params); }
	public void recordStat(String key, HashMap<String, String> params) { event(key, params); }
	public void recordMapStat(String key, HashMap<String, String> params) { event(key, params); }
	public void reportStat(String key, HashMap<String, String> params) { event(key, params); }
	public void addUserAction(String key) { event(key, null); }
	public void addUserAction(int key) { event(String.valueOf(key), null); }
	public void addStat(int key) { event(String.valueOf(key), null); }
	public void addStat(String key) { event(key, null); }
	public void addActionCount(int key) { event(String.valueOf(key), null); }
	public void record(String key) { event(key, null); }
	public void record(int key) { event(String.valueOf(key), null); }
	public void countAction(String key) { event(key, null); }
	public void countAction(int key) { event(String.valueOf(key), null); }
	public void countEvent(String key) { event(key, null); }
	public void stat(String key) { event(key, null); }
	public void stat(int key) { event(String.valueOf(key), null); }
	public void stat(String key, HashMap<String, String> params, String extra) { statWithExtra(key, params, extra); }
	public void statKey(int key) { event(String.valueOf(key), null); }
	public void statKey(String key) { event(key, null); }
	public void statCount(String key) { event(key, null); }
	public void statCount(int key) { event(String.valueOf(key), null); }
	public void reportCount(int key) { event(String.valueOf(key), null); }
	public void reportKey(String key) { event(key, null); }
	public void onEvent(String key) { event(key, null); }
	public void statLauncher(String key) { event(key, null); }
	public void statUrl(String url) { event(url, null); }
	public void statUrl(String url, String from) {
		java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
		// A null from is stored here as null, and the CommStatData constructor turns it into ""
		// when it copies the map.
		params.put("from", from);
		event(url, params);
	}
	public void recordEntryClick(int entry) { event("entry_" + entry, null); }
	public void reportEntry(String key) { event(key, null); }

	public void statWithExtra(String key, HashMap<String, String> params, String extra) {
		// Works on a copy so the caller's map does not gain the "extra" key. With no params and a
		// null extra the map stays empty, so the key is only counted.
		HashMap<String, String> all = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
		if (extra != null) {
			all.put("extra", extra);
		}
		event(key, all);
	}

	public void statWithValue(String key, int value) {
		count(key, value);
	}

	public void statValue(String key, int value) {
		count(key, value);
	}

	public void statWithParams(String key, ArrayList<String> values) {
		// Values are keyed by their index: ["a", "b"] becomes {"0": "a", "1": "b"}. A null or
		// empty list leaves the map empty, so only the count is kept.
		HashMap<String, String> params = new HashMap<String, String>();
		if (values != null) {
			for (int i = 0; i < values.size(); i++) {
				params.put(String.valueOf(i), values.get(i));
			}
		}
		event(key, params);
	}

	public void statEntrance(String key, int type, String source) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		params.put("source", source == null ? "" : source);
		event(key, params);
	}

	public void reportEntry(String url, String entryName, String source) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("url", url == null ? "" : url);
		params.put("source", source == null ? "" : source);
		event(entryName, params);
	}

	public void reportChannel(String channelId, int channelType, String actionUrl) {
		StatDataStore.getInstance().setChannelInfo(channelId, channelType, actionUrl);
	}

	public void reportLoginType(int type) {
		StatDataStore.getInstance().setLoginType(type);
	}

	public void setScene(String scene, byte type, String extra) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		params.put("extra", extra == null ? "" : extra);
		event(scene, params);
	}

	/** A viewing session of the item (a feed) begins: counted, and its start kept for endSession. */
	public void startSession(String scene, String from, String id) {
		synchronized (sessionStarts) {
			// The key joins scene and id with a slash. A second start for the same pair overwrites
			// the first start time, so the duration runs from the latest start.
			sessionStarts.put(scene + "/" + id, System.currentTimeMillis());
		}
		event(scene + "_session_start", null);
	}

	/** The session ends: its length is reported. */
	public void endSession(String scene, String from, String id) {
		Long start;
		synchronized (sessionStarts) {
			// Removing the start means a second endSession for the same pair reports nothing.
			start = sessionStarts.remove(scene + "/" + id);
		}
		// An end with no matching start is ignored. Started at time 1000 and ended at 4500, the
		// session is reported with duration "3500" under scene + "_session".
		if (start != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", id == null ? "" : id);
			params.put("duration", String.valueOf(System.currentTimeMillis() - start));
			event(scene + "_session", params);
		}
	}

	public void statUserBehavior(String key) { event(key, null); }

	public void startPage(String page, String from, String extra) {
		event(page + "_start", null);
	}

	public void stopPage(String page, String from, String extra) {
		event(page + "_stop", null);
	}

	public void countDownload(String key, boolean success) {
		event(key + (success ? "_ok" : "_fail"), null);
	}

	public void reportTraffic(long bytes, String type, String key) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("bytes", String.valueOf(bytes));
		// String.valueOf turns a null type into the text "null".
		params.put("type", String.valueOf(type));
		event(key, params);
	}

	public void reportStatWithOptions(String key, boolean realtime, long start, long end, HashMap<String, String> params, boolean immediate) {
		uploadStat(key, realtime, start, end, params, immediate);
	}

	public void uploadStat(String key, boolean realtime, long start, long end, HashMap<String, String> params, boolean immediate) {
		// The copy keeps the caller's map unchanged. start and end are added as decimal text and
		// overwrite any "start" or "end" keys the caller passed.
		HashMap<String, String> all = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
		all.put("start", String.valueOf(start));
		all.put("end", String.valueOf(end));
		event(key, all);
		if (immediate) {
			// after the event is stored: both run in turn on the statistics thread
			StatWorker.getInstance().post(new Runnable() {
				@Override
				public void run() {
					upload();
				}
			});
		}
	}

	public void report(final CommStatData data) {
		if (data == null) {
			return;
		}
		// The record is added to the current slot as it is, without a count of its key and without
		// the stat switch or recent-action list.
		StatWorker.getInstance().post(new Runnable() {
			@Override
			public void run() {
				StatDataStore.getInstance().add(data);
			}
		});
	}

	public void statContentPV(final CommContentPV pv) {
		if (pv == null) {
			return;
		}
		StatWorker.getInstance().post(new Runnable() {
			@Override
			public void run() {
				StatDataStore.getInstance().add(pv);
			}
		});
	}

	public void report(PageStatInfo info) {
		if (info != null) {
			// The URL itself forms the key, so each distinct URL is counted under its own "page_"
			// key.
			event("page_" + info.url, null);
		}
	}

	public void reportFlowStat(FlowStat stat) {
		if (stat != null) {
			// Goes straight to count, so neither the stat switch nor the recent-action list is
			// involved; only the task type reaches the key, for example "flow_2".
			count("flow_" + stat.type, 1);
		}
	}

	public void reportFlowData(STFlowData data) {
		if (data != null) {
			count("flow_data", 1);
		}
	}

	public void setStatEnabled(boolean enabled) {
		statEnabled = enabled;
	}

	public void onCrash(boolean isNative) {
		count(isNative ? "crash_native" : "crash_java", 1);
		// The count and the save are posted in that order, so the crash count lands in the slot
		// that save then closes and writes out.
		save();
	}

	public void flushStat() {
		save();
	}

	/** How the app was started (launcher, intent, ...). */
	public void reportLaunchType(int type) {
		event("launch_" + type, null);
	}

	/** A route (ipList) or route URL request failed, with the reason. */
	public void reportFailure(boolean ipList, String reason) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("reason", reason == null ? "" : reason);
		// The two failure kinds are counted under separate keys, and the reason travels as a
		// parameter.
		event(ipList ? "route_iplist_fail" : "route_url_fail", params);
	}

	public void reportBoot() {
		event("boot", null);
	}

	/** The requests of the slots not yet reported (see StatReporter.buildRequests). */
	public ArrayList<WUPRequest> buildRequests(boolean includeUnfilled) {
		// This overload always asks for background requests, passing isFore as false.
		return buildRequests(includeUnfilled, false);
	}

	public ArrayList<WUPRequest> buildRequests(boolean includeUnfilled, boolean isFore) {
		return StatReporter.getInstance().buildRequests(includeUnfilled, isFore);
	}

	public String getRawStat(byte type) {
		// Same lookup as getEntryName: the byte is mapped to a name by StatSourceNames.
		return StatSourceNames.getSourceName(type);
	}

	public String getEntryName(byte type) {
		return StatSourceNames.getSourceName(type);
	}

	/** The remembered recent actions, one a line, optionally with their times. */
	public String dumpUserActions(boolean withTime, boolean newestFirst, boolean all) {
		StringBuilder sb = new StringBuilder();
		ArrayList<String> list;
		// The list is copied under its lock so that the formatting below can run without holding
		// the lock while other threads keep adding actions.
		synchronized (recentActions) {
			list = new ArrayList<String>(recentActions);
		}
		if (newestFirst) {
			java.util.Collections.reverse(list);
		}
		// Without all, at most the first ten entries of the copy are written, which means the
		// newest ten when newestFirst is set and the oldest ten otherwise.
		int max = all ? list.size() : Math.min(10, list.size());
		for (int i = 0; i < max; i++) {
			String a = list.get(i);
			// Cutting after the first colon drops the time prefix; a colon inside the key survives
			// because the time part has none.
			sb.append(withTime ? a : a.substring(a.indexOf(':') + 1)).append('\n');
		}
		return sb.toString();
	}

	public String generateActions(boolean withTime, boolean newestFirst, boolean all) {
		return dumpUserActions(withTime, newestFirst, all);
	}

	public static String getStackTraceString(Throwable t) {
		return stackTraceOf(t);
	}

	public static String getThrowableInfo(Throwable t) {
		return stackTraceOf(t);
	}

	public static String getStackTrace(Throwable t) {
		return stackTraceOf(t);
	}

	/** Starts the reporting session: a slot that has lasted its time is closed. */
	public void start() {
		// Only the first call posts the check, so a slot left over from the last run is closed at
		// most once per process through this method.
		if (!started) {
			started = true;
			StatWorker.getInstance().post(new Runnable() {
				@Override
				public void run() {
					StatDataStore.getInstance().checkCurrent();
				}
			});
		}
	}

	/** Closes the current slot so that it is written to its file. */
	public void save() {
		StatWorker.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// An empty slot is left open so that no empty payload is queued or written; only a
				// slot with data becomes pending.
				if (!StatDataStore.getInstance().isCurrentEmpty()) {
					StatDataStore.getInstance().startNewSlot();
				}
			}
		});
	}

	/** Uploads what has been recorded. */
	public void upload() {
		StatReporter.getInstance().report(true, true);
	}

	public static String stackTraceOf(Throwable t) {
		if (t == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		// printStackTrace writes the full trace, including any cause chain, into the string
		// buffer. A null throwable gives "" instead.
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
