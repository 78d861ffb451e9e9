package com.tencent.mtt.browser.homepage.view.feeds;

/**
 * Told by a divider card that the list is to be refreshed.
 */
public interface HomeCardListener {
	void refresh();
}
