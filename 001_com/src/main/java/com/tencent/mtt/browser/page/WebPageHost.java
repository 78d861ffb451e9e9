package com.tencent.mtt.browser.page;

import android.view.View;

import com.tencent.mtt.browser.layer.WebPage;

/** What holds web pages (a tab window or an embedded pager): its active page and page listeners. */
public interface WebPageHost {
	/** Told when the host's active page changes. */
	interface PageListener {
		void onPageSwitched(WebPage page);
	}

	WebPage getActivePage();

	NavState getNavState();

	int getTabId();

	View getView();

	void addListener(PageListener listener);

	void removeListener(PageListener listener);
}
