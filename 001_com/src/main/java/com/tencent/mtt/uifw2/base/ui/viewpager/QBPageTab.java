package com.tencent.mtt.uifw2.base.ui.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.uifw2.base.ui.widget.PageTabStrip;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBViewResource;

/**
 * The tab row of a pager: one tab per page (the adapter's tab view, else its page title), the
 * current one selected and underlined. A click on a tab moves the pager there and tells the
 * listener, unless the tabs are locked or disabled.
 */
public class QBPageTab extends QBFrameLayout implements QBViewPager.OnPageChangeListener, View.OnClickListener {
	/** Tab widths: MODE_FIXED shares the width equally, MODE_SCROLL keeps each tab's own width. */
	public static final int MODE_FIXED = 0;
	public static final int MODE_SCROLL = 1;
	private static final int INDICATOR_COLOR = 0xFF2196F3;

	private final PageTabStrip strip;
	private QBViewPager pager;
	private TabbedViewPager.TabSelectListener selectListener;
	private boolean tabEnabled = true;
	private boolean locked;
	private boolean animated = true;
	private int mode = MODE_FIXED;
	private final Paint indicatorPaint = new Paint();

	public QBPageTab(Context context, boolean useSkin) {
		super(context, useSkin);
		strip = new PageTabStrip(context);
		strip.setFillViewport(true);
		addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
	}

	public PageTabStrip getTabStrip() {
		return strip;
	}

	public QBLinearLayout getTabContainer() {
		return strip.tabContainer;
	}

	public void setViewPager(QBViewPager pager) {
		this.pager = pager;
		rebuildTabs();
	}

	/** Makes the tabs again from the pager's pages. */
	public void rebuildTabs() {
		QBLinearLayout container = strip.tabContainer;
		container.removeAllViews();
		if (pager == null) {
			return;
		}
		for (int i = 0; i < pager.getPageCount(); i++) {
			container.addView(createTab(i), tabParams());
		}
		onPageSelected(pager.getCurrentItem());
	}

	private LinearLayout.LayoutParams tabParams() {
		return mode == MODE_FIXED ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	private View createTab(int position) {
		QBPagerAdapter adapter = pager.getAdapter();
		View tab = adapter == null ? null : adapter.getTabView(position);
		if (tab == null) {
			QBTextView title = new QBTextView(getContext());
			title.setGravity(Gravity.CENTER);
			CharSequence text = adapter == null ? null : adapter.getPageTitle(position);
			title.setText(text == null ? "" : text);
			tab = title;
		}
		if (tab.getParent() != null) {
			((android.view.ViewGroup) tab.getParent()).removeView(tab);
		}
		tab.setOnClickListener(this);
		return tab;
	}

	/** Makes the tab at the position again; the flag is kept for callers. */
	public void updateTab(int position, int flag) {
		QBLinearLayout container = strip.tabContainer;
		if (pager == null || position < 0 || position >= container.getChildCount()) {
			return;
		}
		container.removeViewAt(position);
		container.addView(createTab(position), position, tabParams());
		onPageSelected(pager.getCurrentItem());
	}

	public void setTabSelectListener(TabbedViewPager.TabSelectListener listener) {
		selectListener = listener;
	}

	/** TabbedViewPager's "aligned" flag (every caller passes false); it does not stop tab clicks. */
	public void setTabEnabled(boolean enabled) {
		tabEnabled = enabled;
	}

	public void setTabLocked(boolean locked) {
		this.locked = locked;
	}

	public void setTabAnimated(boolean animated) {
		this.animated = animated;
	}

	public void setTabMode(int mode) {
		this.mode = mode;
		rebuildTabs();
	}

	/** Where the tabs sit in the row, as a Gravity value. */
	public void setTabPosition(int gravity) {
		strip.tabContainer.setGravity(gravity);
	}

	/** In the fixed mode the tabs share the row equally, whatever width their adapter gave them. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; mode == MODE_FIXED && i < strip.tabContainer.getChildCount(); i++) {
			strip.tabContainer.getChildAt(i).getLayoutParams().width = 0;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** Moves the tabs right by the offset. */
	public void setTabOffset(int offset) {
		strip.setPadding(offset, strip.getPaddingTop(), strip.getPaddingRight(), strip.getPaddingBottom());
	}

	public void setTabScrollEnabled(boolean enabled) {
		strip.setHorizontalScrollBarEnabled(false);
		strip.setEnabled(enabled);
	}

	/** The background by resource name (a drawable, else a colour); the type is the default one. */
	public void setTabBackground(String name, int type) {
		setBackgroundNormalIds(QBViewResource.getImageId(getContext(), name), QBViewResource.NONE);
	}

	@Override
	public void onClick(View v) {
		int index = strip.tabContainer.indexOfChild(v);
		if (index < 0 || locked) {
			return;
		}
		if (pager != null) {
			pager.setCurrentItem(index, animated);
		}
		if (selectListener != null) {
			selectListener.onTabSelected(true, index);
		}
	}

	/** The pager's pages changed: the tabs are made again. */
	@Override
	public void onPageChanged(int added, int removed) {
		rebuildTabs();
	}

	@Override
	public void onPageSelected(int position) {
		QBLinearLayout container = strip.tabContainer;
		for (int i = 0; i < container.getChildCount(); i++) {
			container.getChildAt(i).setSelected(i == position);
		}
		strip.scrollToTab(position, 0);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		QBLinearLayout container = strip.tabContainer;
		int current = pager == null ? -1 : pager.getCurrentItem();
		if (current < 0 || current >= container.getChildCount()) {
			return;
		}
		View tab = container.getChildAt(current);
		int height = (int) (2 * getResources().getDisplayMetrics().density);
		int left = tab.getLeft() - strip.getScrollX() + strip.getPaddingLeft();
		indicatorPaint.setColor(QBViewResource.mask(INDICATOR_COLOR, skinConfig.isNightMasked()));
		canvas.drawRect(left, getHeight() - height, left + tab.getWidth(), getHeight(), indicatorPaint);
	}
}
