package com.tencent.mtt.browser.page;

import com.tencent.mtt.browser.layer.WebPage;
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

	/** The web page view of the current window, null when it shows none. */
	public WebPageView getCurrentPageView() {
		MainFrame window = getCurrentWindow();
		WebPage page = window != null ? window.getCurrentPage() : null;
		return page instanceof WebPageView ? (WebPageView) page : null;
	}

	public boolean isCurrentWindowMode() {
		return currentWindowMode;
	}
}
