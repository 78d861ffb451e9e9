package com.tencent.mtt.browser.multiwindow;

/**
 * Told when the window switcher shows and hides.
 */
public interface WindowListener {
	void onWindowShown();

	void onWindowHidden();
}
