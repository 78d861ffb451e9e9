package com.tencent.mtt.base.page;

import com.tencent.mtt.browser.layer.WebPage;

/** The host of the pages a PageFactory makes: its current holder, and page replacements. */
public interface WebCreatorListener {
	PageFactory.PageHolder getPageHolder();

	boolean hasExtension();

	void onPageReplaced(WebPage from, WebPage to);
}
