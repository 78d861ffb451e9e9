package com.tencent.mtt.browser.tmslite.inhost;

import android.animation.TimeInterpolator;
import android.view.View;

import com.tencent.mtt.uifw2.base.ui.animation.QBValueAnimator;

/** Animations of the security and traffic views. */
public class AnimatorFactory {
	static final long DEFAULT_SHOW_DURATION = 300;

	/**
	 * Fades the view in while it grows from 80% to its full size; a negative duration takes the
	 * default, a null interpolator the animator's own. Null without a view.
	 */
	public static QBValueAnimator createShowAnimator(final View view, long duration, TimeInterpolator interpolator) {
		if (view == null) {
			return null;
		}
		QBValueAnimator animator = QBValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(duration < 0 ? DEFAULT_SHOW_DURATION : duration);
		if (interpolator != null) {
			animator.setInterpolator(interpolator);
		}
		animator.addUpdateListener(new QBValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(QBValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				view.setAlpha(f);
				view.setScaleX(0.8f + 0.2f * f);
				view.setScaleY(0.8f + 0.2f * f);
			}
		});
		return animator;
	}
}
