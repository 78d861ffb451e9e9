package com.tencent.mtt.uifw2.base.ui.widget;

/** Told about a page flip animation: its start, progress, end and reset. */
public interface FlipperAnimationListener {
	void onAnimationStart(int from);

	void onAnimationProgress(float distance, int duration);

	void onAnimationEnd(int from, boolean reverse);

	void onAnimationReset();
}
