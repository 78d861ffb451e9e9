/*
 * A chaining builder over the ViewPropertyAnimator of one view: each setter forwards its value and
 * returns this, and start and cancel implement ViewAnimation. Three setListener overloads differ
 * only in what they pass to the callbacks. A ViewPropertyAnimator holds one listener, so each call
 * replaces the previous one, whatever its kind.
 */
package com.tencent.mtt.uifw2.base.ui.animation.view;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.tencent.mtt.uifw2.base.ui.animation.Animator;
import com.tencent.mtt.uifw2.base.ui.animation.QBAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.ViewAnimation;

/**
 * Chained animation of a view's properties, handed on to the view's ViewPropertyAnimator. Of the
 * listener kinds, only ViewAnimation.Listener receives the animation; the others get null.
 */
public class ViewAnimator extends ViewAnimation {
	/**
	 * view.animate() returns the same animator for a given view each time, so two ViewAnimators
	 * for one view share and change the same settings.
	 */
	private final ViewPropertyAnimator animator;

	private ViewAnimator(View view) {
		animator = view.animate();
	}

	public static ViewAnimator animate(View view) {
		return new ViewAnimator(view);
	}

	public ViewAnimator alpha(float value) {
		animator.alpha(value);
		return this;
	}

	public ViewAnimator translationX(float value) {
		animator.translationX(value);
		return this;
	}

	public ViewAnimator translationY(float value) {
		animator.translationY(value);
		return this;
	}

	/**
	 * Moves by value from wherever the view is when the animation starts, whereas translationY
	 * moves to value.
	 */
	public ViewAnimator translationYBy(float value) {
		animator.translationYBy(value);
		return this;
	}

	public ViewAnimator setDuration(long duration) {
		animator.setDuration(duration);
		return this;
	}

	public ViewAnimator setStartDelay(long delay) {
		animator.setStartDelay(delay);
		return this;
	}

	public ViewAnimator setInterpolator(TimeInterpolator interpolator) {
		animator.setInterpolator(interpolator);
		return this;
	}

	/**
	 * The action runs only when the animation ends normally, not when it is cancelled.
	 */
	public ViewAnimator withEndAction(Runnable action) {
		animator.withEndAction(action);
		return this;
	}

	public ViewAnimator setListener(final ViewAnimation.Listener listener) {
		animator.setListener(new android.animation.AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(android.animation.Animator a) {
				listener.onAnimationStart(ViewAnimator.this);
			}

			@Override
			public void onAnimationEnd(android.animation.Animator a) {
				listener.onAnimationEnd(ViewAnimator.this);
			}

			@Override
			public void onAnimationCancel(android.animation.Animator a) {
				listener.onAnimationCancel(ViewAnimator.this);
			}

			@Override
			public void onAnimationRepeat(android.animation.Animator a) {
				listener.onAnimationRepeat(ViewAnimator.this);
			}
		});
		return this;
	}

	public ViewAnimator setListener(final Animator.AnimatorListener listener) {
		animator.setListener(new android.animation.AnimatorListenerAdapter() {
			// Callbacks get null because no Animator wrapper exists for a view animation, so a
			// listener that dereferences the argument throws.
			@Override
			public void onAnimationStart(android.animation.Animator a) {
				listener.onAnimationStart(null);
			}

			@Override
			public void onAnimationEnd(android.animation.Animator a) {
				listener.onAnimationEnd(null);
			}

			@Override
			public void onAnimationCancel(android.animation.Animator a) {
				listener.onAnimationCancel(null);
			}

			@Override
			public void onAnimationRepeat(android.animation.Animator a) {
				listener.onAnimationRepeat(null);
			}
		});
		return this;
	}

	public ViewAnimator setListener(final QBAnimator.Listener listener) {
		animator.setListener(new android.animation.AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(android.animation.Animator a) {
				listener.onAnimationStart(null);
			}

			@Override
			public void onAnimationEnd(android.animation.Animator a) {
				listener.onAnimationEnd(null);
			}

			@Override
			public void onAnimationCancel(android.animation.Animator a) {
				listener.onAnimationCancel(null);
			}

			@Override
			public void onAnimationRepeat(android.animation.Animator a) {
				listener.onAnimationRepeat(null);
			}
		});
		return this;
	}

	@Override
	public void start() {
		// Optional, because a ViewPropertyAnimator also starts on its own at the next frame after
		// its properties are set.
		animator.start();
	}

	@Override
	public void cancel() {
		// Stops this view's running property animations where they are and reports the cancel to
		// the current listener.
		animator.cancel();
	}
}
