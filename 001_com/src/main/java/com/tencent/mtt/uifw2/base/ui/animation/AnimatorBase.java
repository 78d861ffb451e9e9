/*
 * Wraps one platform animator and forwards start, cancel, pause, end, duration and interpolator to
 * it. addListener adapts the platform callbacks so that the listener receives this wrapper.
 * Subclasses add their own listener kinds in the same way.
 */
package com.tencent.mtt.uifw2.base.ui.animation;

import android.animation.TimeInterpolator;

/**
 * An animation over android.animation: start, stop, timing and listeners. Listeners receive
 * this object.
 */
public abstract class AnimatorBase {
	/**
	 * Subclasses cast this field back to the concrete platform type they built it with, and
	 * AnimatorSet collects it from each member it plays.
	 */
	protected final android.animation.Animator animator;

	public interface AnimatorListener {
		void onAnimationStart(AnimatorBase animation);

		void onAnimationEnd(AnimatorBase animation);

		void onAnimationCancel(AnimatorBase animation);

		void onAnimationRepeat(AnimatorBase animation);
	}

	protected AnimatorBase(android.animation.Animator animator) {
		this.animator = animator;
	}

	public void addListener(final AnimatorListener listener) {
		animator.addListener(new android.animation.AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(android.animation.Animator a) {
				listener.onAnimationStart(AnimatorBase.this);
			}

			@Override
			public void onAnimationEnd(android.animation.Animator a) {
				listener.onAnimationEnd(AnimatorBase.this);
			}

			@Override
			public void onAnimationCancel(android.animation.Animator a) {
				listener.onAnimationCancel(AnimatorBase.this);
			}

			@Override
			public void onAnimationRepeat(android.animation.Animator a) {
				listener.onAnimationRepeat(AnimatorBase.this);
			}
		});
	}

	/**
	 * Returns this so the call can be chained; setInterpolator returns nothing.
	 */
	public AnimatorBase setDuration(long duration) {
		animator.setDuration(duration);
		return this;
	}

	public void setInterpolator(TimeInterpolator interpolator) {
		animator.setInterpolator(interpolator);
	}

	public void start() {
		animator.start();
	}

	/**
	 * Unlike stop, this leaves properties at their current values, and the platform reports
	 * onAnimationCancel followed by onAnimationEnd.
	 */
	public void cancel() {
		animator.cancel();
	}

	public void pause() {
		animator.pause();
	}

	/** Ends the animation at its final value. */
	public void stop() {
		animator.end();
	}

	public boolean isRunning() {
		return animator.isRunning();
	}
}
