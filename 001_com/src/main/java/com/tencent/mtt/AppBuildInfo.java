package com.tencent.mtt;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/** The build of the installed app, as sent in the login request. */
public class AppBuildInfo {
	/** "versionName_versionCode_SDK" of this install ("" before the app context is set). */
	public static String getBuildInfo() {
		Context context = AppContext.getContext();
		if (context == null) {
			return "";
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName + "_" + info.versionCode + "_" + Build.VERSION.SDK_INT;
		} catch (Exception e) {
			return "";
		}
	}
}
