/*
 * Empty bodies for all four QBAnimator.Listener callbacks, so a subclass overrides only the events
 * it needs; the class is abstract and must be subclassed.
 */
package com.tencent.mtt.uifw2.base.ui.animation;

/** A QBAnimator.Listener whose callbacks do nothing until overridden. */
public abstract class QBAnimatorListenerAdapter implements QBAnimator.Listener {
	@Override
	public void onAnimationStart(QBAnimator animation) {
	}

	@Override
	public void onAnimationEnd(QBAnimator animation) {
	}

	@Override
	public void onAnimationCancel(QBAnimator animation) {
	}

	@Override
	public void onAnimationRepeat(QBAnimator animation) {
	}
}
