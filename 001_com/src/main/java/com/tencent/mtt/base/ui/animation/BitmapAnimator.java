/*
 * Animates a bitmap by time. Each update works out a progress from the start time, delay and
 * duration, and every effect writes scale, degrees or alpha from it. draw() then scales and
 * rotates the bitmap about its centre using those fields. Call start() first, then update and draw
 * on each frame. stop() clears the start time, after which update returns false until start() is
 * called again.
 */
package com.tencent.mtt.base.ui.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Draws a bitmap at a place and size while its effects (scale, rotation, fade) run over the
 * duration after the start delay; it repeats when set to, and keeps its end state when fillAfter.
 */
public class BitmapAnimator implements Animatable {
	public int left, top;
	public int alpha = 255;
	float scale = 1f;
	float degrees = 0f;

	private Bitmap bitmap;
	private int width, height;
	private int duration = 300;
	private int startDelay = 0;
	private boolean fillAfter = true;
	private boolean repeat = false;
	private long startTime = -1;
	private boolean running = false;
	private final ArrayList<AnimEffect> effects = new ArrayList<AnimEffect>();
	private final Rect dst = new Rect();

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setPosition(int left, int top) {
		this.left = left;
		this.top = top;
	}

	public void setDuration(int ms) {
		// At least 1 ms, so the division and modulo in update never divide by zero.
		duration = Math.max(1, ms);
	}

	public void setStartDelay(int ms) {
		startDelay = ms;
	}

	public void setFillAfter(boolean fillAfter) {
		this.fillAfter = fillAfter;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void addEffect(AnimEffect effect) {
		if (effect != null) {
			effects.add(effect);
		}
	}

	public void start(long time) {
		startTime = time;
		running = true;
	}

	/** Applies the effects for the time; false once the run is over (never when repeating). */
	public boolean update(long time) {
		if (!running || startTime < 0) {
			return false;
		}
		// Start 1000, delay 200, duration 300 and time 1350 give t = 150, which is progress 0.5.
		long t = time - startTime - startDelay;
		if (t < 0) {
			// During the delay the effects hold their start state.
			apply(0f);
			return true;
		}
		if (repeat) {
			// When repeating, progress wraps: t = 450 gives 150 / 300 = 0.5.
			apply((t % duration) / (float) duration);
			return true;
		}
		if (t >= duration) {
			// Past the end, the effects are applied once at 1 (fillAfter) or back at 0, and the
			// animator stops.
			apply(fillAfter ? 1f : 0f);
			running = false;
			return false;
		}
		apply(t / (float) duration);
		return true;
	}

	public boolean updateTime(long time) {
		return update(time);
	}

	private void apply(float p) {
		for (AnimEffect e : effects) {
			e.apply(this, p);
		}
	}

	public void draw(Canvas canvas, Paint paint) {
		if (bitmap == null || bitmap.isRecycled() || alpha <= 0) {
			return;
		}
		// A size of 0 means the bitmap's own size. Width 100 at scale 1.5 gives w = 150, drawn
		// from cx - 75 so it grows about the centre.
		int w = Math.round((width > 0 ? width : bitmap.getWidth()) * scale);
		int h = Math.round((height > 0 ? height : bitmap.getHeight()) * scale);
		int cx = left + (width > 0 ? width : bitmap.getWidth()) / 2;
		int cy = top + (height > 0 ? height : bitmap.getHeight()) / 2;
		dst.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
		// The caller's paint alpha is restored afterwards, so a shared paint is left as it was.
		int oldAlpha = paint.getAlpha();
		paint.setAlpha(alpha);
		canvas.save();
		canvas.rotate(degrees, cx, cy);
		canvas.drawBitmap(bitmap, null, dst, paint);
		canvas.restore();
		paint.setAlpha(oldAlpha);
	}

	public void layout() {
	}

	public void pause() {
		running = false;
	}

	public void stop() {
		running = false;
		startTime = -1;
	}

	/** Back to the start state (no effect applied). */
	public void reset() {
		scale = 1f;
		degrees = 0f;
		alpha = 255;
		// The effects run at progress 0 after the defaults are set, so an effect that starts
		// elsewhere (a fade from 0) overrides them.
		apply(0f);
	}
}
