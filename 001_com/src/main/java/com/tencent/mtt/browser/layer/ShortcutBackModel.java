package com.tencent.mtt.browser.layer;

import com.tencent.mtt.boot.browser.BrowserBootManager;

/**
 * Back from the first page opened by a home-screen shortcut leaves the browser.
 */
public class ShortcutBackModel extends BrowserBackModel {
	@Override
	public boolean onBack(MainFrame window) {
		BrowserBootManager.getInstance().moveToBackground();
		return true;
	}
}
