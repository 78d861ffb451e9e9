package com.tencent.mtt.uifw2.base.ui.widget;

import android.view.View;
import android.view.ViewGroup;

/** Whether a view, or a child of it under a point, can scroll further in a direction. */
public final class ScrollUtils {
	private ScrollUtils() {
	}

	/**
	 * True when the view (if checkSelf) or a visible child under (x, y) can scroll horizontally by
	 * delta (or vertically when vertical); x and y are in the view's coordinates.
	 */
	public static boolean canScroll(View view, boolean checkSelf, boolean vertical, int delta, int x, int y) {
		if (view == null) {
			return false;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int scrollX = view.getScrollX();
			int scrollY = view.getScrollY();
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				int cx = x + scrollX;
				int cy = y + scrollY;
				if (child.getVisibility() == View.VISIBLE && cx >= child.getLeft() && cx < child.getRight()
						&& cy >= child.getTop() && cy < child.getBottom()
						&& canScroll(child, true, vertical, delta, cx - child.getLeft(), cy - child.getTop())) {
					return true;
				}
			}
		}
		return checkSelf && (vertical ? view.canScrollVertically(-delta) : view.canScrollHorizontally(-delta));
	}
}
