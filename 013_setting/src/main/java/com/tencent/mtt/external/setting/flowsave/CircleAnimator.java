package com.tencent.mtt.external.setting.flowsave;

import android.animation.ValueAnimator;

/**
 * Moves a CircleView's arc: a positive amount fills it from 0 up to the amount, a negative one
 * empties it by that much, each over its own duration.
 */
public class CircleAnimator {
	private long forwardDuration = 300;
	private long reverseDuration = 300;
	private long startDelay = 0;
	private ValueAnimator running;

	public void setForwardDuration(long duration) {
		forwardDuration = duration;
	}

	public void setReverseDuration(long duration) {
		reverseDuration = duration;
	}

	public void setStartDelay(long delay) {
		startDelay = delay;
	}

	/** Stops a running animation and clears the start delay. */
	public void reset() {
		if (running != null) {
			running.cancel();
			running = null;
		}
		startDelay = 0;
	}

	public void animateProgress(final CircleView view, float amount, boolean showProgress) {
		long delay = startDelay;
		reset();
		float from = amount >= 0 ? 0f : view.getProgress();
		float to = amount >= 0 ? amount : Math.max(0f, view.getProgress() + amount);
		if (showProgress) {
			view.setProgressVisible(true);
		}
		view.setProgress(from);
		running = ValueAnimator.ofFloat(from, to);
		running.setDuration(amount >= 0 ? forwardDuration : reverseDuration);
		running.setStartDelay(delay);
		running.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator a) {
				view.setProgress((Float) a.getAnimatedValue());
			}
		});
		running.start();
	}
}
