package com.tencent.mtt.browser.x5.x5webview;

/** The text selection of a web view (the long-press menu clears it). */
public interface SelectionHandler {
	void clearSelection();

	/** A long press hit this (the web core's hit test result). */
	void onHitTest(com.tencent.smtt.export.external.interfaces.IX5WebViewBase.HitTestResult result);
}
