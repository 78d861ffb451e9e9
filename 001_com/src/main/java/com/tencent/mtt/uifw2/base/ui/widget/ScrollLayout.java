/*
 * Scrolls its children vertically within its own height. Children are measured with unbounded
 * height, and a drag moves the offset by the finger's travel. Lifting the finger starts an
 * OverScroller fling, which computeScroll plays out frame by frame. Every offset change goes
 * through performScroll, which clamps it and reports it. The intercept and touch handlers share
 * dragging and lastY across one gesture.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

/**
 * A frame that scrolls its content up and down by dragging and flinging, telling a callback when a
 * scroll starts, moves, is flung and ends.
 */
public class ScrollLayout extends QBFrameLayout {
	/**
	 * Every call in this class passes 0 to onScrollStart; onFling gets pixels per second, positive
	 * toward larger offsets.
	 */
	public interface ScrollCallback {
		void onScrollStart(int velocity);

		void onScroll(int curX, int curY);

		void onFling(int velocity);

		void onScrollEnd();
	}

	private final OverScroller scroller;
	private final int touchSlop;
	private VelocityTracker tracker;
	private ScrollCallback callback;
	private float lastY;
	private boolean dragging;

	public ScrollLayout(Context context) {
		super(context);
		scroller = new OverScroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScrollCallback(ScrollCallback callback) {
		this.callback = callback;
	}

	public void setScrollbarEnabled(boolean enabled) {
		setVerticalScrollBarEnabled(enabled);
	}

	public void setOverScrollEnabled(boolean enabled) {
		setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
	}

	public void setFadingEdgeEnabled(boolean enabled) {
		setVerticalFadingEdgeEnabled(enabled);
	}

	/** How far the content can scroll: its height beyond this view's. */
	protected int getScrollRange() {
		// Example: tallest child bottom 1500 in a view 1000 high gives 500; shorter content gives
		// 0.
		int content = 0;
		for (int i = 0; i < getChildCount(); i++) {
			content = Math.max(content, getChildAt(i).getBottom());
		}
		return Math.max(0, content - getHeight());
	}

	@Override
	protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		int childWidthSpec = getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin
				+ lp.rightMargin + widthUsed, lp.width);
		// Unbounded height lets a child grow taller than this view, which is what gives a scroll
		// range.
		child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	/** Scrolls by delta pixels, within the range, when canScroll. */
	protected void performScroll(int delta, boolean canScroll) {
		if (canScroll) {
			// With range 300, offset 280 and delta 50, the target is clamped to 300.
			int target = Math.max(0, Math.min(getScrollRange(), getScrollY() + delta));
			scrollTo(getScrollX(), target);
			if (callback != null) {
				callback.onScroll(getScrollX(), getScrollY());
			}
		}
	}

	public void stopScroll() {
		if (!scroller.isFinished()) {
			scroller.forceFinished(true);
			if (callback != null) {
				callback.onScrollEnd();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getY();
			// A down during a fling takes the gesture at once, so the touch stops the fling
			// instead of reaching a child.
			dragging = !scroller.isFinished();
			stopScroll();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - lastY) > touchSlop) {
			dragging = true;
			if (callback != null) {
				callback.onScrollStart(0);
			}
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (tracker == null) {
			tracker = VelocityTracker.obtain();
		}
		tracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				dragging = true;
				if (callback != null) {
					callback.onScrollStart(0);
				}
			}
			performScroll((int) (lastY - ev.getY()), true);
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracker.computeCurrentVelocity(1000);
			// Negated because an upward finger has negative Y velocity: 1200 px/s upward becomes
			// 1200, toward larger offsets.
			int velocity = (int) -tracker.getYVelocity();
			tracker.recycle();
			tracker = null;
			dragging = false;
			if (callback != null) {
				callback.onFling(velocity);
			}
			scroller.fling(getScrollX(), getScrollY(), 0, velocity, 0, 0, 0, getScrollRange());
			postInvalidateOnAnimation();
			return true;
		default:
			return true;
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Moving by the difference sends fling frames through the same clamp and onScroll
			// report as drags.
			performScroll(scroller.getCurrY() - getScrollY(), true);
			// onScrollEnd fires once, on the frame the fling finishes; until then the next frame
			// is requested.
			if (scroller.isFinished()) {
				if (callback != null) {
					callback.onScrollEnd();
				}
			} else {
				postInvalidateOnAnimation();
			}
		}
	}
}
