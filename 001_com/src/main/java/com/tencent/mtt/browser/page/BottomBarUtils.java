package com.tencent.mtt.browser.page;

import android.view.View;

import com.tencent.mtt.browser.layer.BottomBarView;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;

/** The bottom bar as others see it: how much of the screen's bottom it covers. */
public class BottomBarUtils {
	/** The toolbar's height while the bottom bar is shown, else 0 (tips sit above it). */
	public static int getBottomBarHeight() {
		BottomBarView bar = TabWindowManager.getInstance().getBottomBar();
		return bar != null && bar.getVisibility() == View.VISIBLE ? BrowserToolBar.toolbarHeight : 0;
	}
}
