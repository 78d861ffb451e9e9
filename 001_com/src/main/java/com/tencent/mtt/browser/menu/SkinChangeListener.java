package com.tencent.mtt.browser.menu;

/**
 * Told when a page that switches its skin itself has finished doing so.
 */
public interface SkinChangeListener {
	void onSkinChangeFinished();
}
