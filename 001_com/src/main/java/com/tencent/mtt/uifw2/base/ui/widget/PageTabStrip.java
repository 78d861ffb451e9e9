package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;

/** The scrolling row of tab titles of a pager tab. */
public class PageTabStrip extends HorizontalScrollView {
	public final QBLinearLayout tabContainer;

	public PageTabStrip(Context context) {
		super(context);
		tabContainer = new QBLinearLayout(context);
		tabContainer.setOrientation(QBLinearLayout.HORIZONTAL);
		setHorizontalScrollBarEnabled(false);
		addView(tabContainer);
	}

	/** Scrolls so that the tab at position, moved by offset pixels, is in view. */
	public void scrollToTab(int position, int offset) {
		if (position < 0 || position >= tabContainer.getChildCount()) {
			return;
		}
		View tab = tabContainer.getChildAt(position);
		smoothScrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
	}
}
