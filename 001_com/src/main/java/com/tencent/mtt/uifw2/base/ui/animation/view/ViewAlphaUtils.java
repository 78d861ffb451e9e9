/*
 * Static one-line forwarders to the view's own alpha, translation, position, scale, rotation and
 * pivot accessors, and to its posting on the next animation frame.
 */
package com.tencent.mtt.uifw2.base.ui.animation.view;

import android.view.View;

/** Static access to a view's alpha, position, scale and rotation, and to animation-frame posts. */
public final class ViewAlphaUtils {
	private ViewAlphaUtils() {
	}

	public static void setAlpha(View view, float alpha) {
		view.setAlpha(alpha);
	}

	public static float getAlpha(View view) {
		return view.getAlpha();
	}

	public static void setTranslationX(View view, float x) {
		view.setTranslationX(x);
	}

	public static float getTranslationX(View view) {
		return view.getTranslationX();
	}

	public static void setTranslationY(View view, float y) {
		view.setTranslationY(y);
	}

	public static float getTranslationY(View view) {
		return view.getTranslationY();
	}

	/**
	 * Reaches x by setting the translation to x minus the layout left, so the layout position
	 * itself is unchanged and the translation persists across later layouts.
	 */
	public static void setX(View view, float x) {
		view.setX(x);
	}

	public static float getX(View view) {
		return view.getX();
	}

	public static void setY(View view, float y) {
		view.setY(y);
	}

	public static float getY(View view) {
		return view.getY();
	}

	public static void setScaleX(View view, float scale) {
		view.setScaleX(scale);
	}

	public static void setScaleY(View view, float scale) {
		view.setScaleY(scale);
	}

	public static void setRotation(View view, float degrees) {
		view.setRotation(degrees);
	}

	public static void setPivotX(View view, float x) {
		view.setPivotX(x);
	}

	public static void setPivotY(View view, float y) {
		view.setPivotY(y);
	}

	/**
	 * Both wait for the next animation frame instead of acting now; postOnAnimation runs the
	 * action once on the UI thread.
	 */
	public static void postInvalidateOnAnimation(View view) {
		view.postInvalidateOnAnimation();
	}

	public static void postOnAnimation(View view, Runnable action) {
		view.postOnAnimation(action);
	}
}
