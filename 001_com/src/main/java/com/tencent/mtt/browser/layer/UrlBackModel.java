package com.tencent.mtt.browser.layer;

/**
 * Back from the first page opens the address the caller gave.
 */
public class UrlBackModel extends BrowserBackModel {
	private final String backUrl;

	public UrlBackModel(String backUrl) {
		this.backUrl = backUrl;
	}

	@Override
	public boolean onBack(MainFrame window) {
		window.loadUrl(backUrl);
		return true;
	}
}
