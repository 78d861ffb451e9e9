package com.tencent.mtt.host.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

/** Starts the browser itself (from the reader or another part) and tells its version. */
public class BrowserLauncher
{
	public static class BrowserInfo
	{
		public String packageName;
		public String versionName;
		public int versionCode;
	}

	/** The installed browser's package and version; null if the package manager can't tell. */
	public static BrowserInfo getBrowserInfo(Context context)
	{
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			BrowserInfo info = new BrowserInfo();
			info.packageName = pi.packageName;
			info.versionName = pi.versionName;
			info.versionCode = pi.versionCode;
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	/** An intent that opens the url in the browser's main activity. */
	public static Intent createIntent(Context context, String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setClassName(context.getPackageName(), "com.tencent.mtt.MainActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
