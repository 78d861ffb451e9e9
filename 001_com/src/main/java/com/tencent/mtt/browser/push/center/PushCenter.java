/*
 * Messages are stored as JSON strings keyed by the app id in decimal, so a new message for an app
 * overwrites the earlier one, and reads parse every entry back and sort them by time. Listeners
 * sit in a copy-on-write list, so addPush can loop over them while others add or remove. The
 * singleton is created lazily under the class lock.
 */
package com.tencent.mtt.browser.push.center;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.push.tips.PushInfo;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The push messages the browser holds, the latest one per app, kept in the "push_center"
 * preferences, and the listeners told of each new one.
 */
public class PushCenter {
	static final String PREFS = "push_center";

	private static PushCenter sInstance;
	private final CopyOnWriteArrayList<PushListener> listeners = new CopyOnWriteArrayList<PushListener>();

	public static synchronized PushCenter getInstance() {
		if (sInstance == null) {
			sInstance = new PushCenter();
		}
		return sInstance;
	}

	private static SharedPreferences prefs() {
		return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void addListener(PushListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(PushListener listener) {
		listeners.remove(listener);
	}

	/** Keeps the message (replacing the app's earlier one) and tells the listeners. */
	public void addPush(PushInfo info) {
		if (info == null) {
			return;
		}
		// A zero time is stamped with now, so the message sorts last; a time already set is kept.
		if (info.time == 0) {
			info.time = System.currentTimeMillis();
		}
		// commit writes before the listeners run, so a listener calling getPushList already sees
		// this message.
		prefs().edit().putString(String.valueOf(info.appId), info.toJsonString()).commit();
		for (PushListener l : listeners) {
			l.onPushChanged(info);
		}
	}

	/** The messages held, oldest first. */
	public ArrayList<PushInfo> getPushList() {
		ArrayList<PushInfo> list = new ArrayList<PushInfo>();
		for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
			// Values that are not strings, or whose JSON does not parse, are skipped.
			PushInfo p = e.getValue() instanceof String ? PushInfo.parse((String) e.getValue()) : null;
			if (p != null) {
				list.add(p);
			}
		}
		java.util.Collections.sort(list, new java.util.Comparator<PushInfo>() {
			@Override
			public int compare(PushInfo a, PushInfo b) {
				// Long.compare avoids the overflow that subtracting times could give; entries with
				// equal times keep the map's order, which is undefined.
				return Long.compare(a.time, b.time);
			}
		});
		return list;
	}

	public void removePush(int appId) {
		prefs().edit().remove(String.valueOf(appId)).commit();
	}

	public void clear() {
		prefs().edit().clear().commit();
	}
}
