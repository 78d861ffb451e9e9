package com.tencent.mtt.browser.shortcut;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mtt.AppContext;

/**
 * Hands addresses to the system's apps: a viewer, the dialer, the mail app, or an app named by a
 * task address (qb://task?package=...).
 */
public class SystemIntentHelper {
	private static SystemIntentHelper sInstance;

	public static synchronized SystemIntentHelper getInstance() {
		if (sInstance == null) {
			sInstance = new SystemIntentHelper();
		}
		return sInstance;
	}

	boolean start(Intent intent) {
		try {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppContext.getContext().startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public boolean openWithSystem(String url) {
		return start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public boolean dial(String tel) {
		return start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}

	public boolean sendMail(String address) {
		return start(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
	}

	/** Starts the app the task address names by its package. */
	public boolean launchTask(String url) {
		String pkg = Uri.parse(url).getQueryParameter("package");
		if (TextUtils.isEmpty(pkg)) {
			return false;
		}
		Intent intent = AppContext.getContext().getPackageManager().getLaunchIntentForPackage(pkg);
		return intent != null && start(intent);
	}

	/** tel:, sms:, mailto: and mms: addresses go to the system's app for them. */
	public boolean openSystemUrl(String url) {
		return openWithSystem(url);
	}
}
