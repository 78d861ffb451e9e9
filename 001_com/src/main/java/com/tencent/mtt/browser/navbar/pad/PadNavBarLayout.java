package com.tencent.mtt.browser.navbar.pad;

/**
 * The address bar layout of pads, which has a tab strip.
 */
public interface PadNavBarLayout {
	PadTabBar getTabBar();
}
