package com.tencent.mtt.base.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A pressed-state background: while the view is pressed a circle of the colour fills it from its
 * centre. mVisible false hides it (a disabled item).
 */
public class RippleBackground extends Drawable {
	public boolean mVisible = true;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean pressed = false;

	public RippleBackground(int color) {
		paint.setColor(color);
	}

	/** Becomes the view's background (kept behind the old one when keepOld is set). */
	public void attachToView(View view, boolean keepOld) {
		if (keepOld && view.getBackground() != null) {
			view.setBackground(new android.graphics.drawable.LayerDrawable(new Drawable[] { view.getBackground(), this }));
		} else {
			view.setBackground(this);
		}
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean p = false;
		for (int s : state) {
			if (s == android.R.attr.state_pressed) {
				p = true;
			}
		}
		if (p != pressed) {
			pressed = p;
			invalidateSelf();
			return true;
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas) {
		if (!mVisible || !pressed) {
			return;
		}
		Rect b = getBounds();
		float r = (float) Math.hypot(b.width(), b.height()) / 2;
		canvas.save();
		canvas.clipRect(b);
		canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), r, paint);
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
