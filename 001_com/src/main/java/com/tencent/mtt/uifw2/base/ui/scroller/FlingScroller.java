package com.tencent.mtt.uifw2.base.ui.scroller;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/** Scroll and fling motion; a scroll started after the interpolator is set follows it. */
public class FlingScroller {
	/** The curve of the next startScroll or fling; null for the default. */
	public Interpolator interpolator;
	private final Context context;
	private OverScroller scroller;

	public FlingScroller(Context context) {
		this.context = context;
		scroller = new OverScroller(context);
	}

	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		scroller = new OverScroller(context, interpolator);
		scroller.startScroll(startX, startY, dx, dy, duration);
	}

	public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
		scroller = new OverScroller(context, interpolator);
		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
	}

	public boolean computeScrollOffset() {
		return scroller.computeScrollOffset();
	}

	public void forceFinished(boolean finished) {
		scroller.forceFinished(finished);
	}

	public int getCurrX() {
		return scroller.getCurrX();
	}

	public int getCurrY() {
		return scroller.getCurrY();
	}
}
