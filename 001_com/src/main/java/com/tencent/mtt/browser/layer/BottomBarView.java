package com.tencent.mtt.browser.layer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.toolbar.BrowserToolBar;

/**
 * The bar laid over the bottom of the page in the root layout: it holds the browser's toolbar
 * (back, forward, menu, home, windows), and moves with the page's offset.
 */
public class BottomBarView extends FrameLayout {

	public BottomBarView(Context context) {
		super(context);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		BrowserToolBar toolBar = BrowserToolBar.getInstance(context);
		if (toolBar != null) {
			if (toolBar.getParent() instanceof ViewGroup) {
				((ViewGroup) toolBar.getParent()).removeView(toolBar);
			}
			addView(toolBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
		bringToFront();
	}

	/** The page moved down by content pixels: the bar moves with it. */
	public void setOffset(int content, int screen) {
		setTranslationY(content);
	}
}
