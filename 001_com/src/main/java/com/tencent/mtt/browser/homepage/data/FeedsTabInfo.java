package com.tencent.mtt.browser.homepage.data;

/**
 * A feeds tab as the home page feeds view shows it; type 4 is the life-service tab.
 */
public class FeedsTabInfo extends TabInfo {
	public FeedsTabInfo() {
	}

	public FeedsTabInfo(FeedItem item) {
		super(item);
	}
}
