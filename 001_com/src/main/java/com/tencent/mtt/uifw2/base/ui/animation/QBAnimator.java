/*
 * Adds two listener kinds to the base: a full one with four callbacks and one that hears only the
 * end. Both addListener overloads adapt the platform events and hand over this wrapper. They sit
 * beside the base overload because their parameter types differ.
 */
package com.tencent.mtt.uifw2.base.ui.animation;

/** An animation whose listeners receive it as a QBAnimator. */
public abstract class QBAnimator extends AnimatorBase {

	public interface Listener {
		void onAnimationStart(QBAnimator animation);

		void onAnimationEnd(QBAnimator animation);

		void onAnimationCancel(QBAnimator animation);

		void onAnimationRepeat(QBAnimator animation);
	}

	/** A caller's listener; only the end is told. */
	public interface IAnimationListener {
		void onAnimationEnd(QBAnimator animation);
	}

	protected QBAnimator(android.animation.Animator animator) {
		super(animator);
	}

	public void addListener(final Listener listener) {
		animator.addListener(new android.animation.AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(android.animation.Animator a) {
				listener.onAnimationStart(QBAnimator.this);
			}

			@Override
			public void onAnimationEnd(android.animation.Animator a) {
				listener.onAnimationEnd(QBAnimator.this);
			}

			@Override
			public void onAnimationCancel(android.animation.Animator a) {
				listener.onAnimationCancel(QBAnimator.this);
			}

			@Override
			public void onAnimationRepeat(android.animation.Animator a) {
				listener.onAnimationRepeat(QBAnimator.this);
			}
		});
	}

	/**
	 * Only onAnimationEnd is overridden, so start, cancel and repeat are dropped; a cancelled
	 * animation still reaches this listener through the end that follows the cancel.
	 */
	public void addListener(final IAnimationListener listener) {
		animator.addListener(new android.animation.AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(android.animation.Animator a) {
				listener.onAnimationEnd(QBAnimator.this);
			}
		});
	}
}
