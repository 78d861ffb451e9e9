package com.tencent.mtt.browser.page;

import android.app.Activity;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;

/** The browser window's side of the search panel shown over it. */
public class BrowserWindowManager {
	private static BrowserWindowManager instance;

	public static synchronized BrowserWindowManager getInstance() {
		if (instance == null) {
			instance = new BrowserWindowManager();
		}
		return instance;
	}

	/** After the panel closed, the window's content takes the focus back. */
	public void onSearchPanelDismissed() {
		Activity main = FunctionWindowManager.getInstance().getMainActivity();
		if (main != null && main.getWindow() != null) {
			main.getWindow().getDecorView().requestFocus();
		}
	}
}
