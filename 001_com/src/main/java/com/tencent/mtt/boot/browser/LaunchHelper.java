package com.tencent.mtt.boot.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mtt.boot.function.IntentRouter;

import java.io.File;

/**
 * Reads a launch intent: whether it asks for something, and which launch type it is.
 * Launch types: 0 plain start, 1 downloads, 2 video downloads, 3 a page asked for by another app,
 * 4 a page to view, 16 a local file, 17 a fast-spread share.
 */
public class LaunchHelper {
	static final String ACTION_SHOW_DOWNLOAD = "com.tencent.mttkankan.action.SHOWDOWNLOAD";
	static final String ACTION_SHOW_VIDEO_DOWNLOAD = "com.tencent.mttkankan.action.SHOWVIDEODOWNLOAD";
	static final String ACTION_SHOW_FILE_DIR = "com.tencent.mttkankan.action.SHOWFILEDIR";
	static final String ACTION_FAST_SPREAD = "com.tencent.QQBrowser.action.FASTSPREAD";
	static final String ACTION_DO_NOTHING = "com.tencent.mttkankan.action.DONOTHING";

	public static boolean checkActivity(Activity activity) {
		return activity != null && !activity.isFinishing();
	}

	/** An intent that only brings the browser to the front. */
	public static boolean isSilentIntent(Intent intent) {
		return intent != null && ACTION_DO_NOTHING.equals(intent.getAction());
	}

	/** An intent that asks for more than the plain start: an address or an action of its own. */
	public static boolean isValidIntent(Intent intent) {
		if (intent == null) {
			return false;
		}
		String action = intent.getAction();
		return !TextUtils.isEmpty(IntentRouter.getDataUrl(intent))
				|| (!TextUtils.isEmpty(action) && !Intent.ACTION_MAIN.equals(action));
	}

	public static int getLaunchType(Intent intent) {
		if (intent == null) {
			return 0;
		}
		String action = intent.getAction();
		if (ACTION_SHOW_DOWNLOAD.equals(action)) {
			return 1;
		}
		if (ACTION_SHOW_VIDEO_DOWNLOAD.equals(action)) {
			return 2;
		}
		if (ACTION_FAST_SPREAD.equals(action) || intent.hasExtra("sniffer_bind_code")) {
			return 17;
		}
		String url = IntentRouter.getUrl(intent);
		if (ACTION_SHOW_FILE_DIR.equals(action) || (url != null && (url.startsWith("file://") || url.startsWith("/"))
				&& new File(Uri.parse(url).getPath()).isDirectory())) {
			return 16;
		}
		// a search asked for (action SEARCH, WEB_SEARCH) brings its query instead of an address; an
		// entrance of the app's own (KEY_PID: widget, notification) is routed without one
		if (TextUtils.isEmpty(url) && IntentRouter.getSearchQuery(intent) == null && !intent.hasExtra("KEY_PID")) {
			return 0;
		}
		// a shortcut of the app's own pages (the search shortcut page: type 2) keeps its own type
		if (intent.hasExtra("loginType") || intent.hasExtra("KEY_PID") && IntentRouter.getIntentType(intent) != IntentRouter.FUNCTION_TYPE_BROWSER) {
			return 3;
		}
		return 4;
	}

	public static boolean isHomeUrl(String url) {
		return TextUtils.isEmpty(url) || url.toLowerCase().startsWith("qb://home");
	}

	/** The home window opens unless the launch brings a page of its own. */
	public static boolean needOpenHome(int launchType, Intent intent) {
		if (launchType == 3 || launchType == 4) {
			return intent == null || isHomeUrl(IntentRouter.getUrl(intent));
		}
		return true;
	}

	/** A page asked for from outside comes in with the window animation. */
	public static boolean needAnimation(int launchType, Intent intent) {
		return (launchType == 3 || launchType == 4) && intent != null;
	}
}
