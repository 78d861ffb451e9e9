/*
 * Turns a SeekBar into a row of steps: setStepLabels sets the maximum to the label count minus
 * one, so each progress value is one step, and reserves top padding for the labels. The bar
 * listens to its own changes and passes only user-made ones on to the step listener. onDraw paints
 * each label centred over its step.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

/**
 * A seek bar of whole steps, one per label; a label with a size above 0 is drawn over its step.
 * Moving to another step tells the listener the step and its label.
 */
public class StepSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
	public interface OnStepChangeListener {
		void onStepChanged(int step, String label);
	}

	/**
	 * Empty arrays let onDraw and onProgressChanged run before setStepLabels is called.
	 */
	private CharSequence[] labels = new CharSequence[0];
	private float[] labelSizes = new float[0];
	private OnStepChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public StepSeekBar(Context context) {
		super(context);
		// The bar is its own change listener, so replacing it through setOnSeekBarChangeListener
		// would stop the step callbacks.
		setOnSeekBarChangeListener(this);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(0xFF757575);
	}

	public void setStepLabels(CharSequence[] labels, float[] sizes) {
		this.labels = labels;
		this.labelSizes = sizes;
		// Five labels give a maximum of 4 and steps 0 to 4; an empty array gives 0.
		setMax(Math.max(0, labels.length - 1));
		// The top padding is twice the largest size cut to an int: sizes {12.5, 14} give 14 and a
		// padding of 28, leaving room for labels whose baseline is at y = size.
		int top = 0;
		for (float size : sizes) {
			top = Math.max(top, (int) size);
		}
		setPadding(getPaddingLeft(), top * 2, getPaddingRight(), getPaddingBottom());
		invalidate();
	}

	public void setThumbDrawable(Drawable thumb) {
		setThumb(thumb);
	}

	public void setCurrentStep(int step) {
		// A progress set here is not from the user, so the listener is not called.
		setProgress(step);
	}

	public void setOnStepChangeListener(OnStepChangeListener listener) {
		this.listener = listener;
	}

	/** The bar spans the width its parent offers, so its steps and labels spread along the row. */
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// An UNSPECIFIED width keeps the width the superclass measured.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getMeasuredHeight());
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && listener != null) {
			// A progress past the end of the labels reports a null label.
			CharSequence label = progress < labels.length ? labels[progress] : null;
			listener.onStepChanged(progress, label == null ? null : label.toString());
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int steps = getMax();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Stops at the shorter of the two arrays.
		for (int i = 0; i < labels.length && i < labelSizes.length; i++) {
			if (labels[i] == null || labelSizes[i] <= 0) {
				continue;
			}
			paint.setTextSize(labelSizes[i]);
			// With a width of 400 and 4 steps, label 1 is at the left padding plus 100; with 0
			// steps every label sits at the left padding.
			float x = getPaddingLeft() + (steps == 0 ? 0 : width * i / steps);
			canvas.drawText(labels[i].toString(), x, labelSizes[i], paint);
		}
	}
}
