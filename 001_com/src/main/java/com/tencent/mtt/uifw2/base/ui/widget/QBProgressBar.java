/*
 * Draws a horizontal bar: the background drawable stretched over the whole view, then the progress
 * drawable over its left part, in proportion to a value held between 0 and 100. The setters only
 * store and invalidate; the drawing happens in onDraw.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** A bar: the background drawable in full, the progress drawable over the part done (0 to 100). */
public class QBProgressBar extends QBView {
	private Drawable background;
	private Drawable progressDrawable;
	private int progress;

	public QBProgressBar(Context context) {
		super(context);
	}

	public void setProgressDrawables(Drawable background, Drawable progress) {
		this.background = background;
		this.progressDrawable = progress;
		invalidate();
	}

	public void setProgressValue(int value) {
		progress = Math.max(0, Math.min(100, value));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (background != null) {
			background.setBounds(0, 0, getWidth(), getHeight());
			background.draw(canvas);
		}
		if (progressDrawable != null) {
			// Integer maths: a width of 250 px at 37 gives 250 * 37 / 100 = 92 px, and at 0 the
			// progress bounds are empty.
			progressDrawable.setBounds(0, 0, getWidth() * progress / 100, getHeight());
			progressDrawable.draw(canvas);
		}
	}
}
