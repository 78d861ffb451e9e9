package com.tencent.mtt.browser.engine.link;

import android.text.TextUtils;

import com.tencent.mtt.browser.setting.prefs.AppSettings;

import java.util.ArrayList;

/**
 * The links the user opened from a "link copied" tip, newest last, at most MAX_COUNT of them, kept
 * in the public settings.
 */
public class LinkRecorder {
	static final String KEY_LINKS = "key_opened_copied_links";
	static final int MAX_COUNT = 20;
	private static LinkRecorder sInstance;

	public static synchronized LinkRecorder getInstance() {
		if (sInstance == null) {
			sInstance = new LinkRecorder();
		}
		return sInstance;
	}

	public synchronized void record(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		ArrayList<String> links = AppSettings.getInstance().getStringList(KEY_LINKS);
		links.remove(url);
		links.add(url);
		while (links.size() > MAX_COUNT) {
			links.remove(0);
		}
		AppSettings.getInstance().setStringList(links, KEY_LINKS);
	}
}
