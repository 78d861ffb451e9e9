package com.tencent.mtt.browser.x5.x5webview;

/** The text selection of a web view (the long-press menu clears it). */
public interface SelectionHandler {
	void clearSelection();
}
