/*
 * Wraps a ValueAnimator built by ofInt or ofFloat. getAnimatedValue reads the current value, and
 * update listeners receive this wrapper on every frame.
 */
package com.tencent.mtt.uifw2.base.ui.animation;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;

/** Runs a value between the given ones over time and reports each step. */
public class QBValueAnimator extends QBAnimator {

	public interface AnimatorUpdateListener {
		void onAnimationUpdate(QBValueAnimator animation);
	}

	/**
	 * Private, so the base field always holds a ValueAnimator, which the casts below rely on.
	 */
	private QBValueAnimator(ValueAnimator animator) {
		super(animator);
	}

	public static QBValueAnimator ofInt(int... values) {
		return new QBValueAnimator(ValueAnimator.ofInt(values));
	}

	public static QBValueAnimator ofFloat(float... values) {
		return new QBValueAnimator(ValueAnimator.ofFloat(values));
	}

	public void setEvaluator(TypeEvaluator evaluator) {
		((ValueAnimator) animator).setEvaluator(evaluator);
	}

	/**
	 * Boxed as an Integer or a Float according to the factory used, unless setEvaluator produces
	 * another type.
	 */
	public Object getAnimatedValue() {
		return ((ValueAnimator) animator).getAnimatedValue();
	}

	public void addUpdateListener(final AnimatorUpdateListener listener) {
		((ValueAnimator) animator).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				listener.onAnimationUpdate(QBValueAnimator.this);
			}
		});
	}
}
