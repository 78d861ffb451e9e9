package com.tencent.mtt.browser.daemon;

import android.content.Intent;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.BrowserService;

/**
 * Keeps the browser's process alive while it runs hidden: when the browser leaves the screen,
 * BrowserService is asked to go to the foreground.
 */
public class DaemonManager {
	private static DaemonManager sInstance;

	public static synchronized DaemonManager peekInstance() {
		return sInstance;
	}

	public static synchronized DaemonManager getInstance() {
		if (sInstance == null) {
			sInstance = new DaemonManager();
		}
		return sInstance;
	}

	public void onHidden() {
		try {
			Intent i = new Intent(AppContext.getContext(), BrowserService.class);
			i.setAction("com.tencent.mtt.ACTION_FOREGROUND");
			AppContext.getContext().startService(i);
		} catch (Exception e) {
		}
	}
}
