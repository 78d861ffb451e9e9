package com.tencent.mtt.browser.homepage.view.feeds;

/**
 * A divider card of a feeds list; tapping it asks its listener to refresh the list.
 */
public interface HomeDividerCard {
	void setListener(HomeCardListener listener);
}
