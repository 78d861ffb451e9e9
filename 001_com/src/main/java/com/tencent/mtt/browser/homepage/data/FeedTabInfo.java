package com.tencent.mtt.browser.homepage.data;

/**
 * A feeds tab as its list page uses it; tabId is the tab list's id.
 */
public class FeedTabInfo extends FeedItem {
	public int tabId;

	public FeedTabInfo() {
	}

	public FeedTabInfo(FeedItem item) {
		id = item.id;
		tabId = item.id;
		title = item.title;
		url = item.url;
		type = item.type;
		status = item.status;
		pageSize = item.pageSize;
		refreshInterval = item.refreshInterval;
		autoRefreshInterval = item.autoRefreshInterval;
		cacheDuration = item.cacheDuration;
		historyDuration = item.historyDuration;
		tipTitle = item.tipTitle;
		tipUrl = item.tipUrl;
	}
}
