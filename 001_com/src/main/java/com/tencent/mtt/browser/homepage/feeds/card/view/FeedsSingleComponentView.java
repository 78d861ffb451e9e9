package com.tencent.mtt.browser.homepage.feeds.card.view;

import android.content.res.Resources;

/**
 * Sizes of the single component line under a feeds text card.
 */
public class FeedsSingleComponentView {
	/**
	 * A component is shown only when it is there.
	 */
	public static boolean isValid(Object component) {
		return component != null;
	}

	/**
	 * One line of 40dp.
	 */
	public static int getDefaultHeight() {
		return (int) (40 * Resources.getSystem().getDisplayMetrics().density);
	}
}
