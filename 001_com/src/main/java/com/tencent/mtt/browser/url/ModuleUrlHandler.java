package com.tencent.mtt.browser.url;

import android.content.Intent;

import com.tencent.mtt.browser.function.FunctionUrlHandler;

/**
 * The addresses of the browser's modules (qb://module/...): each opens the module's window.
 */
public class ModuleUrlHandler {

	public static boolean handle(String url) {
		return handle(url, null);
	}

	/** True when a module took the address. */
	public static boolean handle(String url, Intent intent) {
		String path = url.substring("qb://module".length());
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		String target = "qb://" + path;
		if (FunctionUrlHandler.getWindowId(target) < 0) {
			return false;
		}
		FunctionUrlHandler.handleUrl(target, intent);
		return true;
	}
}
