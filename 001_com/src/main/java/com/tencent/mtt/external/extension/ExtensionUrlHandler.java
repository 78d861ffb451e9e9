package com.tencent.mtt.external.extension;

import com.tencent.mtt.browser.function.FunctionUrlHandler;

/**
 * The addresses of the plug-in parts' pages (qb://ext/...): they open in the part's window or,
 * where no window takes them, as a page.
 */
public class ExtensionUrlHandler {
	public static void handle(String url) {
		FunctionUrlHandler.handleUrl(url);
	}
}
