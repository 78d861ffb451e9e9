package com.tencent.mtt.browser.navbar.pad;

import com.tencent.mtt.browser.layer.MainFrame;

/**
 * The tab strip of the pad layout: it takes the page requests and opens the tabs itself.
 */
public interface PadTabBar {
	void onWindowOpened(boolean foreground, String url, byte openType, MainFrame window, String title);
}
