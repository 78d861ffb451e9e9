package com.tencent.mtt.browser.webapp;

import android.webkit.WebView;

/**
 * The JS host of one web view: its page's address, and script run in it.
 */
public class JsBridge extends JsHost {
	private final WebView webView;
	private String url;

	public JsBridge(WebView webView) {
		this.webView = webView;
	}

	/** The page's address; read on the main thread, remembered for calls from the page's thread. */
	@Override
	public String getUrl() {
		if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper() && webView != null) {
			url = webView.getUrl();
		}
		return url;
	}

	@Override
	public void loadUrl(final String script) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (webView != null) {
					webView.loadUrl(script);
				}
			}
		});
	}
}
