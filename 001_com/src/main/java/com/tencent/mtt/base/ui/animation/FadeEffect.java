package com.tencent.mtt.base.ui.animation;

/** Fades the bitmap from one alpha (0-255) to another. */
public class FadeEffect extends AnimEffect {
	int from = 255, to = 255;

	public void setAlphaRange(int from, int to) {
		this.from = from;
		this.to = to;
	}

	void apply(BitmapAnimator target, float p) {
		target.alpha = Math.round(from + (to - from) * p);
	}
}
