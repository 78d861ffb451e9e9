package com.tencent.mtt.browser.x5.extension.handler;

import com.tencent.mtt.browser.layer.OpenRequest;

/**
 * What the web core asks of the browser beyond the page callbacks: opening an address in a new
 * window.
 */
public class X5ExtensionHandler {

	public void openInNewWindow(String url) {
		new OpenRequest(url).setRequestType(2).open();
	}
}
