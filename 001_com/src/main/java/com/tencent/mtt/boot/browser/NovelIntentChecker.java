/*
 * Checks whether a launch intent's URL, taken through IntentRouter, starts with either novel
 * prefix; a null intent or null URL answers false.
 */
package com.tencent.mtt.boot.browser;

import android.content.Intent;

import com.tencent.mtt.boot.function.IntentRouter;

/**
 * Tells launch intents that open the novel reader.
 */
public class NovelIntentChecker {

	public static boolean isNovelIntent(Intent intent) {
		return isNovelUrl(intent == null ? null : IntentRouter.getUrl(intent));
	}

	public static boolean isNovelUrl(String url) {
		// A prefix match, so any path or query after either prefix still counts.
		return url != null && (url.startsWith("qb://ext/novel") || url.startsWith("qb://ext/cbnovel"));
	}
}
