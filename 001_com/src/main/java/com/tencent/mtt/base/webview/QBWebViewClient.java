package com.tencent.mtt.base.webview;

import android.graphics.Bitmap;

/**
 * The page callbacks of a QBWebView, given the QBWebView itself. Set with
 * QBWebView.setWebViewClient(QBWebViewClient); by default links load in the view.
 */
public class QBWebViewClient {
	public void onPageStarted(QBWebView view, String url, Bitmap favicon) {
	}

	public void onPageFinished(QBWebView view, String url) {
	}

	/** True when the caller handled the URL and the view must not load it. */
	public boolean shouldOverrideUrlLoading(QBWebView view, String url) {
		return false;
	}

	public void onReceivedError(QBWebView view, int errorCode, String description, String failingUrl) {
	}
}
