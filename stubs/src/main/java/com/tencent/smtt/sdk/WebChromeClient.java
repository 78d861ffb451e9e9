package com.tencent.smtt.sdk;

/**
 * Stand-in for the web engine SDK's chrome client: progress and title of the page of the
 * stand-in WebView, called from the android.webkit.WebChromeClient it installs.
 */
public class WebChromeClient {

	public void onProgressChanged(WebView view, int newProgress) {
	}

	public void onReceivedTitle(WebView view, String title) {
	}

	/** The page's icon (favicon) arrived. */
	public void onReceivedIcon(WebView view, android.graphics.Bitmap icon) {
	}
}
