/*
 * Contract for card views: take data, track a checked state, report an index.
 */
package com.tencent.mtt.browser.homepage.feeds.card.view;

public interface FeedsCardCallback {
	void setData(Object data);
	void setChecked(boolean b);
	boolean isChecked();
	int getIndex();
}
