/*
 * Adds a centred paint to ToolBarItem so windowCount is drawn over the icon. The setters for the
 * count and both colours store the value and call invalidate, so onDraw repaints with it.
 * getPosition and getSize report the button's screen location and its current size.
 */
package com.tencent.mtt.browser.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The toolbar's windows button: its icon with the number of open windows drawn in the middle.
 */
public class MultiWindowToolBarItem extends ToolBarItem {
	private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Starts at one window. setWindowCount ignores animate and repaints only when the count
	 * actually changes.
	 */
	private int windowCount = 1;
	private int numberColor = 0xff333333;
	private int numberPressedColor = 0xff999999;

	public MultiWindowToolBarItem(Context context) {
		super(context);
		numberPaint.setTextAlign(Paint.Align.CENTER);
		numberPaint.setFakeBoldText(true);
		// Scaled by scaledDensity, so the size follows the user's font scale as well as screen
		// density.
		numberPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setWindowCount(int count, boolean animate) {
		if (windowCount != count) {
			windowCount = count;
			invalidate();
		}
	}

	/** Where on the screen the button stands: the target of the open-in-background animation. */
	public android.graphics.Point getPosition() {
		int[] loc = new int[2];
		getLocationOnScreen(loc);
		return new android.graphics.Point(loc[0], loc[1]);
	}

	public com.tencent.mtt.uifw2.base.ui.widget.QBSize getSize() {
		return new com.tencent.mtt.uifw2.base.ui.widget.QBSize(getWidth(), getHeight());
	}

	public int getWindowCount() {
		return windowCount;
	}

	public void setNumberColor(int color) {
		numberColor = color;
		invalidate();
	}

	public void setNumberPressedColor(int color) {
		numberPressedColor = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Picked on each draw, so the number follows the button's pressed state.
		numberPaint.setColor(isPressed() ? numberPressedColor : numberColor);
		// Three digits would not fit, so 100 or more windows draws ":)" in their place.
		String text = windowCount > 99 ? ":)" : String.valueOf(windowCount);
		// Moves the baseline so the glyphs are centred vertically; ascent is negative. For a
		// height of 48 with ascent -10 and descent 3, y = 24 - (-7 / 2) = 27.5.
		float y = getHeight() / 2f - (numberPaint.descent() + numberPaint.ascent()) / 2f;
		canvas.drawText(text, getWidth() / 2f, y, numberPaint);
	}
}
