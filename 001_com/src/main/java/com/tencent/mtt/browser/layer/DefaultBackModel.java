package com.tencent.mtt.browser.layer;

/**
 * Back from the first page of a window opened for another app goes to the browser's home.
 */
public class DefaultBackModel extends BrowserBackModel {
	@Override
	public boolean onBack(MainFrame window) {
		return false;
	}
}
