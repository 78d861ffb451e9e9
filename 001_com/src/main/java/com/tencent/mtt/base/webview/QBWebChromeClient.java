package com.tencent.mtt.base.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** The chrome callbacks of a QBWebView: a received title becomes the view's content description. */
public class QBWebChromeClient extends WebChromeClient {
	private final QBWebView host;

	public QBWebChromeClient(QBWebView host) {
		this.host = host;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		host.setContentDescription(title);
	}
}
