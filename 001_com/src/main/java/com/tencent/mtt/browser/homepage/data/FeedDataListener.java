package com.tencent.mtt.browser.homepage.data;

import java.util.List;

/**
 * Receives the feeds tab list. onFeedsUpdated comes from the tab update check: changed lists are
 * handed on as a network load (scene 2).
 */
public interface FeedDataListener {
	void onFeedsLoaded(int scene, List<FeedItem> items, boolean multiTimeCache);

	default void onFeedsUpdated(int tabId, List<FeedItem> items, boolean changed) {
		if (changed)
			onFeedsLoaded(2, items, false);
	}

	default void onUpdateFailed(int tabId) {
	}
}
