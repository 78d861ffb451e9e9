package com.tencent.mtt.external.setting.flowsave;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * The data-saver ring: the centre image, and around it an arc of the accent colour that covers
 * the saved share (0 to 1) of the circle, starting at the top.
 */
public class CircleView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Bitmap cap;
	private final RectF oval = new RectF();
	private final Rect dst = new Rect();
	private float progress;
	private boolean progressVisible = true;

	public CircleView(Context context, int color, Bitmap cap) {
		super(context);
		this.cap = cap;
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setProgressVisible(boolean visible) {
		progressVisible = visible;
		invalidate();
	}

	/** 0 to 1; values outside are clamped. */
	public void setProgress(float progress) {
		this.progress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = Math.min(getWidth(), getHeight());
		float stroke = size / 12f;
		if (cap != null && !cap.isRecycled()) {
			int inset = (int) stroke;
			dst.set(inset, inset, size - inset, size - inset);
			canvas.drawBitmap(cap, null, dst, null);
		}
		if (progressVisible && progress > 0) {
			paint.setStrokeWidth(stroke);
			oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
			canvas.drawArc(oval, -90, 360 * progress, false, paint);
		}
	}
}
