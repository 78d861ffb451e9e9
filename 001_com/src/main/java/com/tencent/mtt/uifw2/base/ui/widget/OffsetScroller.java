package com.tencent.mtt.uifw2.base.ui.widget;

/** Scrolling by offset: what a scroller tells its listener. */
public class OffsetScroller {
	public interface OffsetListener {
		void onOffsetChanged(int offset);

		void onStateChanged(int from, int to);

		void onFlingStart(int velocity);
	}
}
