/*
 * Adds a listener kind whose four callbacks have empty defaults, so callers implement only the
 * events they need. addListener adapts the wrapped platform animator's events and passes this
 * wrapper, not the platform object, to each callback.
 */
package com.tencent.mtt.uifw2.base.ui.animation;

/** An animation whose listeners receive it as an Animator; every callback may be left out. */
public abstract class Animator extends AnimatorBase {

	public interface AnimatorListener {
		default void onAnimationStart(Animator animation) {
		}

		default void onAnimationEnd(Animator animation) {
		}

		default void onAnimationCancel(Animator animation) {
		}

		default void onAnimationRepeat(Animator animation) {
		}
	}

	protected Animator(android.animation.Animator animator) {
		super(animator);
	}

	/**
	 * Overloads the base addListener, because the parameter types differ; each call adds one more
	 * adapter, and nothing here removes them.
	 */
	public void addListener(final AnimatorListener listener) {
		animator.addListener(new android.animation.AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(android.animation.Animator a) {
				listener.onAnimationStart(Animator.this);
			}

			@Override
			public void onAnimationEnd(android.animation.Animator a) {
				listener.onAnimationEnd(Animator.this);
			}

			@Override
			public void onAnimationCancel(android.animation.Animator a) {
				listener.onAnimationCancel(Animator.this);
			}

			@Override
			public void onAnimationRepeat(android.animation.Animator a) {
				listener.onAnimationRepeat(Animator.this);
			}
		});
	}
}
