package com.tencent.mtt.browser.layer;

import android.app.Activity;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

/**
 * Back from the first page opened by a partner channel returns to that app (the browser goes to
 * the back) and closes the window.
 */
public class ChannelBackModel extends BrowserBackModel {
	@Override
	public boolean onBack(MainFrame window) {
		Activity a = FunctionWindowManager.getInstance().getMainActivity();
		if (a == null) {
			return false;
		}
		a.moveTaskToBack(true);
		TabWindowManager.getInstance().closeWindowById(window.getWindowId());
		return true;
	}
}
