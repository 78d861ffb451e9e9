package com.tencent.mtt.base.ui.animation;

/** A change a BitmapAnimator applies over its run (progress 0..1). */
public abstract class AnimEffect {
	abstract void apply(BitmapAnimator target, float progress);
}
