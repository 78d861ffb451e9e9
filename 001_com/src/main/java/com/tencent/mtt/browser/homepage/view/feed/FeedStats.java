package com.tencent.mtt.browser.homepage.view.feed;

import android.content.res.Resources;

import com.tencent.mtt.base.stat.StatManager;

/**
 * Screen size sent with feeds requests, and formatted feeds stat keys.
 */
public class FeedStats {
	public static int getWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static void reportFormatted(String format, int value) {
		StatManager.getInstance().userBehavior(String.format(format, value));
	}
}
