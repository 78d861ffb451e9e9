package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.tencent.mtt.uifw2.QBUIAppEngine;

/**
 * An on/off switch: a click turns it over and tells the listener. It draws a track and a knob,
 * green on the right when on, grey on the left when off.
 */
public class QBArrowView extends QBView implements View.OnClickListener {
	public interface OnSwitchChangeListener {
		void onSwitchChanged(View view, boolean on);
	}

	private static final int ON_COLOR = 0xFF4CAF50;
	private static final int OFF_COLOR = 0xFFBDBDBD;

	private boolean on;
	private OnSwitchChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public QBArrowView(Context context) {
		super(context);
		setOnClickListener(this);
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (48 * density));
		setMinimumHeight((int) (28 * density));
	}

	public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
		this.listener = listener;
	}

	/** Sets the state without telling the listener. */
	public void setSelectedState(boolean on) {
		this.on = on;
		invalidate();
	}

	public boolean isSelectedState() {
		return on;
	}

	public void resetState() {
		setSelectedState(false);
	}

	/** Turns the switch over and tells the listener. */
	public void toggle() {
		setSelectedState(!on);
		if (listener != null) {
			listener.onSwitchChanged(this, on);
		}
	}

	@Override
	public void onClick(View v) {
		toggle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		boolean night = !QBUIAppEngine.sIsDayMode;
		float h = getHeight();
		float w = getWidth();
		float radius = h / 2;
		track.set(0, h / 4, w, h * 3 / 4);
		paint.setColor(QBViewResource.mask(on ? ON_COLOR : OFF_COLOR, night));
		if (!isEnabled()) {
			paint.setAlpha(102);
		}
		canvas.drawRoundRect(track, h / 4, h / 4, paint);
		paint.setColor(QBViewResource.mask(Color.WHITE, night));
		canvas.drawCircle(on ? w - radius : radius, radius, radius * 0.9f, paint);
	}
}
