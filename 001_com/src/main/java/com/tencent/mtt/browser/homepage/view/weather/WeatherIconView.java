/*
 * Shows the bitmap for a weather type and, for types 0 to 8, rocks the icon back and forth by
 * animating its rotation. updateWeather loads a bitmap only when the type changes, and a change
 * stops any running sway. The card then calls startAnimation, pauseAnimation or stopAnimation as
 * it is shown or hidden.
 */
package com.tencent.mtt.browser.homepage.view.weather;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * The weather icon of the header card; sunny and rainy types sway gently.
 */
public class WeatherIconView extends ImageView {
	/**
	 * The type shown now, -1 when there is none, so the first update always loads a bitmap.
	 */
	private int weatherType = -1;
	private ObjectAnimator animator = null;

	public WeatherIconView(Context context) {
		super(context);
	}

	/**
	 * Shows the type's icon; true when the type animates.
	 */
	public boolean updateWeather(int type) {
		// Repeating the same type keeps the bitmap and leaves the animation as it is.
		if (type != weatherType) {
			weatherType = type;
			stopAnimation();
			Bitmap bitmap = WeatherCardBase.getWeatherBitmap(type);
			setImageBitmap(bitmap);
		}
		return isAnimated(type);
	}

	static boolean isAnimated(int type) {
		// Types 0 to 8 sway, for example 4; type 9 or -1 does not.
		return type >= 0 && type <= 8;
	}

	public void startAnimation() {
		if (!isAnimated(weatherType))
			return;
		if (animator == null) {
			// Made once and reused: it turns from -5 to 5 degrees over 1.5 s, then back again,
			// without end.
			animator = ObjectAnimator.ofFloat(this, "rotation", -5f, 5f);
			animator.setDuration(1500);
			animator.setRepeatMode(ValueAnimator.REVERSE);
			animator.setRepeatCount(ValueAnimator.INFINITE);
		}
		// A paused sway carries on from where it stopped, and a running one is left alone.
		if (animator.isPaused())
			animator.resume();
		else if (!animator.isStarted())
			animator.start();
	}

	public void pauseAnimation() {
		if (animator != null && animator.isStarted())
			animator.pause();
	}

	public void stopAnimation() {
		if (animator != null)
			animator.cancel();
		// Puts the icon back upright, since cancel leaves it at its last angle.
		setRotation(0);
	}

	public void reset() {
		stopAnimation();
		weatherType = -1;
		setImageBitmap(null);
	}

	public void onSkinChanged() {
		int type = weatherType;
		// Forgetting the type makes updateWeather reload the bitmap for the same type.
		weatherType = -1;
		if (type >= 0)
			updateWeather(type);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// No sway runs after the view leaves its window.
		stopAnimation();
	}
}
