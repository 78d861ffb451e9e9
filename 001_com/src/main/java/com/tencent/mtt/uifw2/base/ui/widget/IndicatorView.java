package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;

/** A skinned layout that can show an update indicator: a red dot, with an optional text. */
public class IndicatorView extends QBLinearLayout {
	/** The text colour id the subclass draws its text with. */
	public int textColorId;

	public IndicatorView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	/** The dot's top is at top and its left edge at left; every kind looks the same. */
	public void setIndicator(boolean show, String text, int top, int left, int kind) {
		skinConfig.showRedDotAt(this, show, text, left, top);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		skinConfig.drawRedDot(this, canvas);
	}
}
