package com.tencent.mtt.base.ui.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/** Round shapes drawn in code: filled circles and rings. */
public class ShapeDrawableUtils {
	/** A filled circle of the given radius. */
	public static Drawable getOvalDrawable(int radius, int color) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setColor(color);
		d.setSize(radius * 2, radius * 2);
		return d;
	}

	/** A ring: a circle whose edge of strokeWidth is drawn in color, its inside left empty. */
	public static Drawable getOvalRingDrawable(int radius, float strokeWidth, int color) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setColor(0);
		d.setStroke(Math.round(strokeWidth), color);
		d.setSize(radius * 2, radius * 2);
		return d;
	}

	/** A ring with its own fill colour inside. */
	public static Drawable getOvalRingDrawable(int radius, int strokeWidth, int fillColor, int strokeColor) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setColor(fillColor);
		d.setStroke(strokeWidth, strokeColor);
		d.setSize(radius * 2, radius * 2);
		return d;
	}

	/** A plain rectangle of the size in one colour (BarUtils is this class). */
	public static Drawable getRightAngleRectDrawable(int width, int height, int color) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.RECTANGLE);
		d.setColor(color);
		d.setSize(width, height);
		return d;
	}
}
