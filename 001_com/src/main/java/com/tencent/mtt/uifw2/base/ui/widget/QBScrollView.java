/*
 * Scrolls a single vertical column. Every addView overload funnels into the four-argument one,
 * which on its first call creates a vertical LinearLayout as the scroll view's only direct child
 * and puts each caller's view into it. Vertical scroll offsets and clamped over-scrolls go to an
 * optional ScrollCallback. The remaining methods map simple flags and offsets onto ScrollView's
 * own settings.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A vertical scroll view that reports its scroll offset to a callback. Its callers add several
 * children, which it stacks top down in one column.
 */
public class QBScrollView extends ScrollView {
	/** Told of scrolling; each callback may be left out. */
	public interface ScrollCallback {
		default void onScrollChanged(int offset) {
		}

		default void onOverScroll(int offset) {
		}

		default void onScrollStateChanged(int distance, int orientation) {
		}

		default void onScrollEnd() {
		}
	}

	private ScrollCallback callback;
	private LinearLayout column;

	public QBScrollView(Context context) {
		super(context);
	}

	@Override
	public void addView(View child) {
		// An index of -1 appends the child at the end of the column.
		addView(child, -1, child.getLayoutParams());
	}

	@Override
	public void addView(View child, int index) {
		addView(child, index, child.getLayoutParams());
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		addView(child, -1, params);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// ScrollView takes one direct child, so the column is made once and added through super,
		// which keeps it out of this method; later calls reuse it.
		if (column == null) {
			column = new LinearLayout(getContext());
			column.setOrientation(LinearLayout.VERTICAL);
			super.addView(column, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		// With no params, the column gives the child its own default layout params.
		if (params == null) {
			column.addView(child, index);
		} else {
			column.addView(child, index, params);
		}
	}

	@Override
	public void removeView(View view) {
		// Only views held in the column are removed; before the first addView there is nothing to
		// remove.
		if (column != null) {
			column.removeView(view);
		}
	}

	public void setScrollCallback(ScrollCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only the vertical offset t is passed on.
		if (callback != null) {
			callback.onScrollChanged(t);
		}
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		// Reported only when the vertical scroll was clamped at a limit.
		if (clampedY && callback != null) {
			callback.onOverScroll(scrollY);
		}
	}

	/** No scroll bar, over-scroll glow or fading edges. */
	public void applyDefaultStyle() {
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setVerticalFadingEdgeEnabled(false);
	}

	public void setOverScrollEnabled(boolean enabled) {
		setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
	}

	public void setScrollBarEnabled(boolean enabled) {
		setVerticalScrollBarEnabled(enabled);
	}

	public void setTopShadowHidden(boolean hidden) {
		// This setter and the bottom one drive the same vertical fading-edge flag, so the later
		// call decides both edges.
		setVerticalFadingEdgeEnabled(!hidden);
	}

	public void setBottomShadowHidden(boolean hidden) {
		setVerticalFadingEdgeEnabled(!hidden);
	}

	/** Background colours: the second one, or the first when it is 0 (colours, not ids). */
	public void setBackgroundColors(int firstColor, int secondColor) {
		// For example, (0xFF000000, 0) gives black; any non-zero second colour wins over the
		// first.
		setBackgroundColor(secondColor != 0 ? secondColor : firstColor);
	}

	public int getScrollOffset() {
		return getScrollY();
	}

	public void scrollByOffset(int delta) {
		scrollBy(0, delta);
	}

	public void scrollToOffset(int offset) {
		scrollTo(0, offset);
	}

	public int getContentHeight() {
		// Once anything has been added, child 0 is the column, so this is the height of all
		// stacked views as last laid out.
		return getChildCount() == 0 ? 0 : getChildAt(0).getHeight();
	}
}
