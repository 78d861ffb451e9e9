package com.tencent.mtt.browser.homepage.feeds.view;

import com.tencent.mtt.browser.homepage.view.feeds.HomeDimens;

/**
 * The built-in feeds view factory, used when the feeds plug-in is not loaded.
 */
public class FeedsViewProvider extends HomeDimens {
	private static HomeDimens sDefault = null;

	public static synchronized HomeDimens getDefault() {
		if (sDefault == null)
			sDefault = new FeedsViewProvider();
		return sDefault;
	}
}
