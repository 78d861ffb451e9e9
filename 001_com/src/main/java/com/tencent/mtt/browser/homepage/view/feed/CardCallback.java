package com.tencent.mtt.browser.homepage.view.feed;

/**
 * A card that asks its list to reload or retry.
 */
public interface CardCallback {
	void setTabDataListener(TabDataListener listener);
}
