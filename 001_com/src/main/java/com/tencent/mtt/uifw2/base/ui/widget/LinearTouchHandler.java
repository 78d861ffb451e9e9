package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;

/** A skinned linear layout for lists of items, vertical unless the scroll orientation says not. */
public class LinearTouchHandler extends QBLinearLayout {
	public LinearTouchHandler(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	/** 1 stacks the items vertically, 0 in a row. */
	public void setScrollOrientation(byte orientation) {
		setOrientation(orientation == 0 ? HORIZONTAL : VERTICAL);
	}

	public void setOverScrollEnabled(boolean enabled) {
		setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
	}

	public void setScrollbarEnabled(boolean enabled) {
		setVerticalScrollBarEnabled(enabled);
	}
}
