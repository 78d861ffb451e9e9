package com.tencent.mtt.browser.function;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.layer.OpenRequest;

/**
 * Opens the function windows that the browser's own addresses name: bookmarks (135), history
 * (136), downloads (102), settings (104), files (105), videos (121) and the account (134). The
 * address and the intent's extras go to the window; another address opens as a page.
 */
public class FunctionUrlHandler {

	/** The function window of the address, or -1. */
	public static int getWindowId(String url) {
		if (url == null) {
			return -1;
		}
		if (url.startsWith("qb://bookmark_history_his") || url.startsWith("qb://history")) {
			return 136;
		}
		if (url.startsWith("qb://bookmark")) {
			return 135;
		}
		if (url.startsWith("qb://download")) {
			return 102;
		}
		if (url.startsWith("qb://setting")) {
			return 104;
		}
		if (url.startsWith("qb://filesystem") || url.startsWith("qb://filereader")) {
			return 105;
		}
		if (url.startsWith("qb://video/myvideo")) {
			return 121;
		}
		if (url.startsWith("qb://account")) {
			return 134;
		}
		return -1;
	}

	public static void handleUrl(String url) {
		handleUrl(url, null);
	}

	public static void handleUrl(String url, Intent intent) {
		int windowId = getWindowId(url);
		Bundle args = intent != null && intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
		args.putString("url", url);
		if (windowId > 0) {
			FunctionWindowManager.getInstance().openWindow(windowId, args);
		} else if (url != null) {
			new OpenRequest(url).setRequestType(2).setExtras(args).open();
		}
	}
}
