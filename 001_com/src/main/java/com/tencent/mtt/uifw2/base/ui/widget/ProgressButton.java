/*
 * An image view that, unless its state is none, draws a progress arc over its image. The ring is
 * blue when ongoing and grey when paused; it starts at the top and sweeps clockwise in proportion
 * to the clamped progress.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/** An image button with a progress ring around it, in a state (ongoing, paused or none). */
public class ProgressButton extends QBImageView {
	public enum State {
		STATE_NONE, STATE_ONGING, STATE_PAUSED
	}

	private static final int RING_COLOR = 0xFF2196F3;
	private static final int PAUSED_COLOR = 0xFF9E9E9E;
	private State state = State.STATE_NONE;
	private int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF ring = new RectF();

	public ProgressButton(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		setClickable(true);
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
		invalidate();
	}

	/** 0 to 100. */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (state == State.STATE_NONE) {
			return;
		}
		float stroke = 2 * getResources().getDisplayMetrics().density;
		paint.setStrokeWidth(stroke);
		paint.setColor(QBViewResource.mask(state == State.STATE_PAUSED ? PAUSED_COLOR : RING_COLOR,
				skinConfig.isNightMasked()));
		// The square is shrunk by one stroke width so the half of the stroke outside the path
		// stays inside the view. On a 100 by 60 view with stroke 4, the ring is 56 wide, from x 22
		// to 78 and y 2 to 58.
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		ring.set(left, top, left + size, top + size);
		canvas.drawArc(ring, -90, 360 * progress / 100f, false, paint);
	}
}
