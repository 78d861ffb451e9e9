package com.tencent.mtt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The root of the browser's first screen: it holds the tab container and the bars and layers laid
 * over it. attachViewToParent is opened up so that overlays can be put back without a new layout.
 */
public class RootLayout extends FrameLayout {

	public RootLayout(Context context) {
		super(context);
	}

	@Override
	public void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
		super.attachViewToParent(child, index, params);
		requestLayout();
		invalidate();
	}

	@Override
	public void detachViewFromParent(View child) {
		super.detachViewFromParent(child);
		requestLayout();
		invalidate();
	}
}
