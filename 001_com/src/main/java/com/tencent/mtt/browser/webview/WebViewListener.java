package com.tencent.mtt.browser.webview;

import android.graphics.Bitmap;

import com.tencent.mtt.browser.layer.WebPage;

/**
 * Told of the load steps of a page in the system web view (BrowserWebViewClient).
 */
public interface WebViewListener {
	void onPageStarted(WebPage page, String url, Bitmap favicon);

	void onPageFinished(WebPage page, String url);

	void onReceivedError(WebPage page, int errorCode, String description, String failingUrl);

	void onHistoryUpdated();

	boolean shouldOverrideUrlLoading(BrowserWebView view, String url);
}
