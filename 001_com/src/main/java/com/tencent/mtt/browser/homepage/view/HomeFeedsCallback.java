package com.tencent.mtt.browser.homepage.view;

/**
 * Told by the feeds tabs view when the shown tab changes; null when the shown page is not a feeds
 * tab.
 */
public interface HomeFeedsCallback {
	void onCardChanged(HomeFeedsState.CardState state);
}
