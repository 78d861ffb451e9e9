package com.tencent.mtt.browser.webview.cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.tencent.mtt.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The engine's own cookies, by host, kept in the "cookie_store" preferences between runs.
 */
public class CookieStore {
	private final HashMap<String, String> cookies = new HashMap<String, String>();

	private SharedPreferences prefs() {
		return AppContext.getContext().getSharedPreferences("cookie_store", Context.MODE_PRIVATE);
	}

	static String host(String url) {
		try {
			String h = Uri.parse(url).getHost();
			return h != null ? h : url;
		} catch (Exception e) {
			return url;
		}
	}

	/** True when the host's cookie changed. */
	public synchronized boolean put(String url, String cookie) {
		String h = host(url);
		String old = cookies.put(h, cookie);
		return old == null ? cookie != null : !old.equals(cookie);
	}

	public synchronized String get(String url) {
		return cookies.get(host(url));
	}

	public synchronized void load() {
		for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
			if (e.getValue() instanceof String) {
				cookies.put(e.getKey(), (String) e.getValue());
			}
		}
	}

	public synchronized void save() {
		SharedPreferences.Editor ed = prefs().edit().clear();
		for (Map.Entry<String, String> e : cookies.entrySet()) {
			ed.putString(e.getKey(), e.getValue());
		}
		ed.apply();
	}

	public synchronized void clear() {
		cookies.clear();
		prefs().edit().clear().apply();
	}

	public void shutdown() {
		save();
	}
}
