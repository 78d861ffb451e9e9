package com.tencent.mtt.base.ui.animation;

/** Scales the bitmap from one factor to another. */
public class ScaleEffect extends AnimEffect {
	float from = 1f, to = 1f;

	public void setScaleRange(float from, float to) {
		this.from = from;
		this.to = to;
	}

	void apply(BitmapAnimator target, float p) {
		target.scale = from + (to - from) * p;
	}
}
