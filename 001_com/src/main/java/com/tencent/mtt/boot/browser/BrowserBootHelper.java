package com.tencent.mtt.boot.browser;

import android.app.Activity;

/** Boots the browser's state for an activity that starts on its own, without the main window. */
public class BrowserBootHelper {
	public static void init(Activity activity) {
		BrowserBootManager.getInstance().onFirstActivity(activity);
	}
}
