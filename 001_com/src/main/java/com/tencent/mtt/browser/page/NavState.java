package com.tencent.mtt.browser.page;

/**
 * Where a page host stands in its history: whether back and forward steps are possible and which
 * url the host shows.
 */
public class NavState {
	public boolean canGoBack;
	public boolean canGoForward;
	public String url;

	public NavState() {
	}

	public NavState(boolean canGoBack, boolean canGoForward, String url) {
		this.canGoBack = canGoBack;
		this.canGoForward = canGoForward;
		this.url = url;
	}
}
