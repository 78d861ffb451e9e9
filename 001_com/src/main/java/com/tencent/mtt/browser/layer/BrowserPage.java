package com.tencent.mtt.browser.layer;

/**
 * What the toolbar asks of the page a tab shows.
 */
public interface BrowserPage {
	/** The page is the start (home) page. */
	boolean isStartPage();
}
