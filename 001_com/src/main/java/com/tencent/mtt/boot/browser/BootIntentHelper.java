package com.tencent.mtt.boot.browser;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mtt.boot.function.IntentRouter;

/**
 * Tells what kind of address a launch intent carries.
 */
public class BootIntentHelper {

	/** An internal page address (qb://...). */
	public static boolean hasQbUrl(Intent intent) {
		String url = intent == null ? null : IntentRouter.getUrl(intent);
		return !TextUtils.isEmpty(url) && url.toLowerCase().startsWith("qb://");
	}

	/** A web address. */
	public static boolean hasWapUrl(Intent intent) {
		String url = intent == null ? null : IntentRouter.getUrl(intent);
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String u = url.toLowerCase();
		return u.startsWith("http://") || u.startsWith("https://") || u.startsWith("www.");
	}
}
