/*
 * Builds an ObjectAnimator for a named property through one of three factories and keeps it in the
 * base field.
 */
package com.tencent.mtt.uifw2.base.ui.animation;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;

/** Animates a named property of an object through its setter (e.g. "alpha" calls setAlpha). */
public class PropertyAnimator extends AnimatorBase {
	/**
	 * Private, so the wrapped animator is always an ObjectAnimator, which the casts in the repeat
	 * setters rely on.
	 */
	private PropertyAnimator(ObjectAnimator animator) {
		super(animator);
	}

	public static PropertyAnimator ofFloat(Object target, String property, float... values) {
		return new PropertyAnimator(ObjectAnimator.ofFloat(target, property, values));
	}

	public static PropertyAnimator ofInt(Object target, String property, int... values) {
		return new PropertyAnimator(ObjectAnimator.ofInt(target, property, values));
	}

	public static PropertyAnimator ofObject(Object target, String property, TypeEvaluator evaluator,
			Object... values) {
		return new PropertyAnimator(ObjectAnimator.ofObject(target, property, evaluator, values));
	}

	/**
	 * The number of extra runs after the first; ValueAnimator.INFINITE repeats until the animation
	 * is cancelled.
	 */
	public void setRepeatCount(int count) {
		((ObjectAnimator) animator).setRepeatCount(count);
	}

	public void setRepeatMode(int mode) {
		((ObjectAnimator) animator).setRepeatMode(mode);
	}
}
