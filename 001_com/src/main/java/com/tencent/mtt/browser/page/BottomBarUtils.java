package com.tencent.mtt.browser.page;

import android.view.View;

import com.tencent.mtt.browser.layer.BottomBarView;
import com.tencent.mtt.browser.layer.TabWindowManager;

/** The bottom bar as others see it: how much of the screen's bottom it covers. */
public class BottomBarUtils {
	/** The bar's height while it is shown (the toolbar it holds), else 0 (tips sit above it). */
	public static int getBottomBarHeight() {
		BottomBarView bar = TabWindowManager.getInstance().getBottomBar();
		return bar != null && bar.getVisibility() == View.VISIBLE ? bar.getHeight() : 0;
	}
}
