/*
 * A flat progress bar. Each draw fills the whole view with the track colour, then covers progress
 * percent of the width, from the left, with the fill colour.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/** A horizontal bar filled to the progress, 0 to 100. */
public class ProgressView extends QBView {
	private static final int TRACK_COLOR = 0xFFE0E0E0;
	private static final int FILL_COLOR = 0xFF2196F3;
	private int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ProgressView(Context context) {
		super(context);
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		boolean night = skinConfig.isNightMasked();
		paint.setColor(QBViewResource.mask(TRACK_COLOR, night));
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(QBViewResource.mask(FILL_COLOR, night));
		// Float division keeps partial pixels: at width 250 and progress 33 the fill ends at 82.5.
		canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
	}
}
