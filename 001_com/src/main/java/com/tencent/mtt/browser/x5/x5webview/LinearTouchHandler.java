package com.tencent.mtt.browser.x5.x5webview;

import android.content.Context;
import android.widget.LinearLayout;

/** The row of text-selection buttons over a page (ScaleButton's host), with the page it serves. */
public class LinearTouchHandler extends LinearLayout {
	public X5WebView webView;

	public LinearTouchHandler(Context context, X5WebView webView) {
		super(context);
		this.webView = webView;
	}
}
