/*
 * Wraps a platform AnimatorSet and plays wrappers together by handing it their underlying
 * animators.
 */
package com.tencent.mtt.uifw2.base.ui.animation;

/** Plays several animations together. */
public class AnimatorSet extends Animator {
	public AnimatorSet() {
		super(new android.animation.AnimatorSet());
	}

	public void playTogether(AnimatorBase... animations) {
		android.animation.Animator[] items = new android.animation.Animator[animations.length];
		for (int i = 0; i < animations.length; i++) {
			// Reads the protected field of each member directly, which works because all wrappers
			// are in this package.
			items[i] = animations[i].animator;
		}
		((android.animation.AnimatorSet) animator).playTogether(items);
	}
}
