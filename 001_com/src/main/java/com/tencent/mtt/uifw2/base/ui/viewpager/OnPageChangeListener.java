package com.tencent.mtt.uifw2.base.ui.viewpager;

/** Told while a pager scrolls and when its scroll state changes; each callback may be left out. */
public interface OnPageChangeListener {
	default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	default void onPageScrollStateChanged(int state) {
	}
}
