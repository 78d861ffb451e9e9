package com.tencent.mtt.browser.download.utils;

import android.content.Context;
import android.content.Intent;

import com.tencent.mtt.AppContext;

/** The app-market app that takes over fast apk downloads: its package and its launch. */
public class ApkUtils
{
	public static final String MARKET_PACKAGE = "com.tencent.android.qqdownloader";

	public static String getPackageName() {
		return MARKET_PACKAGE;
	}

	/** Starts the market app; throws when it is not installed. */
	public static void launchApp() {
		Context context = AppContext.getContext();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(MARKET_PACKAGE);
		if (intent == null)
			throw new IllegalStateException(MARKET_PACKAGE + " is not installed");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
