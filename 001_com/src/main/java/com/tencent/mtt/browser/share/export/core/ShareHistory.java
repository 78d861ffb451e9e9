/*
 * Keeps a JSON array of entries with a name, a received flag and a time in private preferences.
 * Each add rebuilds the array with the new entry first, then the stored ones, so the oldest fall
 * off past MAX.
 */
package com.tencent.mtt.browser.share.export.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;

/** The names of the items shared and received, newest first, at most MAX of them. */
public class ShareHistory {
	static final String PREFS = "share_history";
	static final String KEY = "items";
	static final int MAX = 50;

	public static synchronized void add(String name, boolean received) {
		if (name == null) {
			return;
		}
		SharedPreferences p = AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		JSONArray items = list();
		JSONArray out = new JSONArray();
		try {
			out.put(new JSONObject().put("name", name).put("received", received).put("time", System.currentTimeMillis()));
			// Old entries are copied in order until out holds MAX. With 50 already stored, the new
			// entry plus the first 49 are kept and the 50th is dropped.
			for (int i = 0; i < items.length() && out.length() < MAX; i++) {
				out.put(items.get(i));
			}
		} catch (Exception e) {
			// On a JSON error nothing is written, so the stored list stays as it was.
			return;
		}
		p.edit().putString(KEY, out.toString()).apply();
	}

	public static synchronized JSONArray list() {
		String s = AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "[]");
		try {
			return new JSONArray(s);
		} catch (Exception e) {
			// Stored text that fails to parse reads as empty, so the next add writes a list
			// holding only its own entry.
			return new JSONArray();
		}
	}
}
