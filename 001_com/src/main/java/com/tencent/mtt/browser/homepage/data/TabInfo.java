package com.tencent.mtt.browser.homepage.data;

/**
 * A feeds tab as HomeFeedsDataSource lists it.
 */
public class TabInfo extends FeedTabInfo {
	public TabInfo() {
	}

	public TabInfo(FeedItem item) {
		super(item);
	}
}
