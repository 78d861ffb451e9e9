package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/** A skinned linear layout that can draw a one-pixel line along its bottom and a tip dot. */
public class DividerLayout extends QBLinearLayout {
	private int lineImageId;
	private int lineColorId;
	private final Paint linePaint = new Paint();

	public DividerLayout(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	/** The colour of the bottom line; NONE for both draws no line. */
	public void setLineColorIds(int imageId, int colorId) {
		lineImageId = imageId;
		lineColorId = colorId;
		invalidate();
	}

	/** A red dot (with the text) whose top is at top and left edge at left. */
	public void setTip(boolean show, String text, int top, int left, int kind) {
		skinConfig.showRedDotAt(this, show, text, left, top);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int colorId = lineColorId != QBViewResource.NONE ? lineColorId : lineImageId;
		if (colorId != QBViewResource.NONE) {
			linePaint.setColor(QBViewResource.mask(skinConfig.getColor(getContext(), colorId), skinConfig.isNightMasked()));
			canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), linePaint);
		}
		skinConfig.drawRedDot(this, canvas);
	}
}
