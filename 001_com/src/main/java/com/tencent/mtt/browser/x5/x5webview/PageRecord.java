/*
 * Bundles a URL, an integer index and a WebPage into one record, with all three set by the
 * constructor.
 */
package com.tencent.mtt.browser.x5.x5webview;

import com.tencent.mtt.browser.layer.WebPage;

class PageRecord{
    public int index = -1;
	public WebPage page;
	public String url;
	
	public PageRecord( String url , int index , WebPage page) {
		super();
		this.url = url;
		this.index = index;
		this.page = page;
	}
}
