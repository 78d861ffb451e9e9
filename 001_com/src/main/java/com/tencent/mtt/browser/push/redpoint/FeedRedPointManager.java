package com.tencent.mtt.browser.push.redpoint;

import MTT.FeedRedPointEchoMsg;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.AppContext;

/**
 * The red point of a feeds tab: the text a push message (business 3) asks the tab to show once,
 * kept until the tab has shown it.
 */
public class FeedRedPointManager {
	static final String PREFS = "feed_red_point";
	private static FeedRedPointManager sInstance;

	public static synchronized FeedRedPointManager getInstance() {
		if (sInstance == null) {
			sInstance = new FeedRedPointManager();
		}
		return sInstance;
	}

	private static SharedPreferences prefs() {
		return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public synchronized void setEchoMsg(int tabId, String text) {
		prefs().edit().putInt("tab", tabId).putString("text", text == null ? "" : text).apply();
	}

	/** The waiting message, or null. */
	public synchronized FeedRedPointEchoMsg getEchoMsg() {
		SharedPreferences p = prefs();
		if (!p.contains("tab")) {
			return null;
		}
		FeedRedPointEchoMsg m = new FeedRedPointEchoMsg();
		m.tabId = p.getInt("tab", 0);
		m.text = p.getString("text", "");
		return m;
	}

	public synchronized void clearEchoMsg() {
		prefs().edit().clear().apply();
	}
}
