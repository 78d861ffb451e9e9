/*
 * Static helpers that read the system display metrics to get card widths, log card errors, and
 * count one exposure stat per tab.
 */
package com.tencent.mtt.browser.homepage.view.feed;

import android.content.res.Resources;

import com.tencent.mtt.base.stat.StatManager;

/**
 * Widths the feeds cards are measured at, and feeds error and exposure reports.
 */
public class FeedUtils {
	public static int getPortraitWidth() {
		// This is the shorter screen side and does not depend on orientation. For example,
		// 1080x1920 gives 1080 here and 1920 for the landscape width.
		return Math.min(Resources.getSystem().getDisplayMetrics().widthPixels,
				Resources.getSystem().getDisplayMetrics().heightPixels);
	}

	public static int getLandscapeWidth() {
		return Math.max(Resources.getSystem().getDisplayMetrics().widthPixels,
				Resources.getSystem().getDisplayMetrics().heightPixels);
	}

	public static void reportException(Thread thread, Throwable t) {
		android.util.Log.e("Feeds", "card error on " + (thread == null ? "" : thread.getName()), t);
	}

	public static void reportExposure(int tabId) {
		// %d takes the tab id; tab 4 gives ADHF15_4_1.
		StatManager.getInstance().userBehavior(String.format("ADHF15_%d_1", tabId));
	}
}
