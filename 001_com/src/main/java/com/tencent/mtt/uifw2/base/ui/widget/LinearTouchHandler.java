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

	private boolean touchEnabled = true;
	private boolean pressEffectEnabled = true;

	/** While off, touches go nowhere. */
	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	@Override
	public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
		return touchEnabled && super.dispatchTouchEvent(ev);
	}

	/** While off, a press is not shown on the items. */
	public void setPressEffectEnabled(boolean enabled) {
		pressEffectEnabled = enabled;
	}

	@Override
	protected void dispatchSetPressed(boolean pressed) {
		if (pressEffectEnabled) {
			super.dispatchSetPressed(pressed);
		}
	}

	/** While off, the items do not take focus. */
	public void setFocusEffectEnabled(boolean enabled) {
		setDescendantFocusability(enabled ? FOCUS_AFTER_DESCENDANTS : FOCUS_BLOCK_DESCENDANTS);
	}

	public void setScrollbarEnabled(boolean enabled) {
		setVerticalScrollBarEnabled(enabled);
	}
}
