package com.tencent.mtt.browser.homepage.view.feed;

/**
 * A feeds list as its cards see it.
 */
public interface TabDataListener {
	void onDataChanged();

	void onRetry();

	int getTabId();
}
