package com.tencent.mtt.browser.page;

import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.layer.TabWindowManager;

/** The browser windows as the feature pages see them: the current window and its page. */
public class WindowHost {
	private static WindowHost sInstance;
	/** Whether pages open a link in the window they were opened from (else in a new one). */
	public boolean currentWindowMode = false;

	public static synchronized WindowHost getInstance() {
		if (sInstance == null)
			sInstance = new WindowHost();
		return sInstance;
	}

	public static synchronized boolean hasInstance() {
		return sInstance != null;
	}

	public MainFrame getCurrentWindow() {
		return TabWindowManager.getInstance().getCurrentWindow();
	}

	/** The page host of the current window (its id is the window's id in reports). */
	public MainFrame getCurrentPageView() {
		return getCurrentWindow();
	}

	public boolean isCurrentWindowMode() {
		return currentWindowMode;
	}
}
