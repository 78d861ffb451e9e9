package com.tencent.mtt.base.ui.animation;

/** Turns the bitmap from one angle (degrees) to another. */
public class RotateEffect extends AnimEffect {
	float from = 0f, to = 0f;

	public void setDegreeRange(float from, float to) {
		this.from = from;
		this.to = to;
	}

	void apply(BitmapAnimator target, float p) {
		target.degrees = from + (to - from) * p;
	}
}
