package com.tencent.mtt.browser.x5.x5webview;

import android.graphics.Point;
import android.text.TextUtils;

import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

/** Opens a long-pressed link of a page in the window it was pressed in. */
public class X5LinkHandler {
	/**
	 * result and point tell where the link was pressed; the link opens the same way wherever it
	 * was. from is the request's source code.
	 */
	public static void openLink(String url, IX5WebViewBase.HitTestResult result, Point point, byte from) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		new OpenRequest(url).setFromWhere(from).open();
	}
}
