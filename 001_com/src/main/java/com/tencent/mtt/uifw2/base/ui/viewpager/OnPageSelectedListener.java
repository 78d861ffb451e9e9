package com.tencent.mtt.uifw2.base.ui.viewpager;

/** Told when a pager's page becomes, or stops being, the current one; each callback may be left out. */
public interface OnPageSelectedListener {
	default void onPageSelected(int position) {
	}

	default void onPageUnselected(int position) {
	}
}
