package com.tencent.mtt.external.novel.base.ui;

import com.tencent.mtt.uifw2.base.ui.widget.FlipperAnimationListener;

import java.util.ArrayList;

/** The page-change animation of a novel container and its listeners. */
public class PageFlipper {
	private boolean horizontalScroll = true;
	/** Whether swipes change pages of the stack. */
	boolean needGesture = true;
	private final ArrayList<FlipperAnimationListener> listeners = new ArrayList<FlipperAnimationListener>();

	/** Whether a horizontal swipe turns pages (else pages turn vertically). */
	public void setHorizontalScroll(boolean horizontal) {
		horizontalScroll = horizontal;
	}

	public boolean isHorizontalScroll() {
		return horizontalScroll;
	}

	public synchronized void setAnimationListener(FlipperAnimationListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeAnimationListener(FlipperAnimationListener listener) {
		listeners.remove(listener);
	}

	/** Tells the listeners that the change from page index from has ended. */
	public void animationEnded(int from, boolean reverse) {
		ArrayList<FlipperAnimationListener> copy;
		synchronized (this) {
			copy = new ArrayList<FlipperAnimationListener>(listeners);
		}
		for (FlipperAnimationListener l : copy)
			l.onAnimationEnd(from, reverse);
	}
}
