package com.tencent.mtt.browser.engine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.tencent.mtt.AppContext;

import java.util.List;

/** Whether this browser opens web links by default, and whether it is the only browser there is. */
public class DefaultBrowserChecker {
	private static final DefaultBrowserChecker instance = new DefaultBrowserChecker();

	public static DefaultBrowserChecker getInstance() {
		return instance;
	}

	static Intent webIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
	}

	/** The system resolves web links to this app without asking. */
	public boolean isDefaultBrowserSet() {
		Context context = AppContext.getContext();
		ResolveInfo info = context.getPackageManager().resolveActivity(webIntent(), PackageManager.MATCH_DEFAULT_ONLY);
		return info != null && info.activityInfo != null && context.getPackageName().equals(info.activityInfo.packageName);
	}

	/** This app is the only one that opens web links. */
	public boolean isDefaultBrowserOnly() {
		Context context = AppContext.getContext();
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(webIntent(), 0);
		if (list == null || list.isEmpty()) {
			return false;
		}
		for (ResolveInfo info : list) {
			if (info.activityInfo == null || !context.getPackageName().equals(info.activityInfo.packageName)) {
				return false;
			}
		}
		return true;
	}
}
