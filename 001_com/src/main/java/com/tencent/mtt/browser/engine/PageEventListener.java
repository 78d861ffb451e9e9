package com.tencent.mtt.browser.engine;

/** Gets the gestures of a reading page's content: taps, scrolls and pinches. */
public interface PageEventListener {
	void onSingleTap(int x, int y);

	void onScrollBegin(float originalY);

	void onScroll(float ratio);

	void onScrollEnd(float currentY);

	void onScaleBegin(float originalY);

	void onScaleEnd(float originalY);
}
