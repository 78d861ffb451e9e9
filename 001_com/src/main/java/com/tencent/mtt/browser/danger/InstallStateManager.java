package com.tencent.mtt.browser.danger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.external.feature.ExternalFeatureManager;
import com.tencent.mttkankan.R;

/**
 * The state of the security app on this device and the ways to reach it: launch it on one of its
 * pages, let the user switch it back on, or fetch it.
 */
public class InstallStateManager {
	public static final String SAFETY_PACKAGE = "com.tencent.qqpimsecure";
	/** The security app's download address; the download task is keyed by it. */
	public static final String SAFETY_DOWNLOAD_URL = "http://qqwx.qq.com/s?aid=index&g_f=470";
	static final String EXTRA_PAGE = "page_code";

	public enum InstallState {
		/** Not installed. */
		UNINSTALL,
		/** Installed but switched off. */
		INSTALL_OFF,
		/** Installed and running. */
		INSTALL_ON,
		/** Installed; its state could not be read. */
		INSTALL_UNKNOWN
	}

	public static InstallState getState() {
		Context context = AppContext.getContext();
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(SAFETY_PACKAGE, 0);
			return info.enabled ? InstallState.INSTALL_ON : InstallState.INSTALL_OFF;
		} catch (PackageManager.NameNotFoundException e) {
			return InstallState.UNINSTALL;
		} catch (RuntimeException e) {
			return InstallState.INSTALL_UNKNOWN;
		}
	}

	public static InstallState getInstallState() {
		return getState();
	}

	/** Starts the security app on the page with the given code; false when it cannot start. */
	public static boolean launchSafetyApp(Context context, int pageCode) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(SAFETY_PACKAGE);
		if (intent == null) {
			return false;
		}
		intent.putExtra(EXTRA_PAGE, pageCode);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public static boolean openPage(Context context, int pageCode) {
		return launchSafetyApp(context, pageCode);
	}

	/**
	 * A switched-off app cannot be started: its system settings page is opened so that the user can
	 * switch it on. With launchAfter, a running app is started instead.
	 */
	public static void runSafetyApp(Context context, boolean launchAfter) {
		if (launchAfter && getState() == InstallState.INSTALL_ON) {
			launchSafetyApp(context, 0);
			return;
		}
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + SAFETY_PACKAGE));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
		}
	}

	/** Opens the app on the page when it can run, else offers it for download. */
	public static void showDialog(Context context, int pageCode) {
		if (getState() == InstallState.UNINSTALL) {
			handleAction(0, null);
		} else if (getState() == InstallState.INSTALL_OFF) {
			runSafetyApp(context, false);
		} else {
			launchSafetyApp(context, pageCode);
		}
	}

	/** Opens the security app on its start page (from the low-space dialog: it cleans up). */
	public static boolean open() {
		return launchSafetyApp(AppContext.getContext(), 0);
	}

	/** The app is installed now: its downloaded package is no longer offered for install. */
	public static void onSecureAppInstalled() {
		ExternalFeatureManager.getInstance().clearState(ExternalFeatureManager.SAFETY_FEATURE_ID);
	}

	/** The download of the security app was started from the given place (1, 2, ...). */
	public static boolean matchSource(DownloadTask2 task, byte source) {
		return task != null && task.getSource() == source;
	}

	/** Fetches the security app: its download address is opened in the browser. */
	public static void handleAction(int source, String url) {
		openInBrowser(SAFETY_DOWNLOAD_URL);
	}

	/** Tells the user that the security app protects against such pages and downloads. */
	public static void showInstallTip(Context context, boolean longTip) {
		try {
			Toast.makeText(context, ResourceUtils.getString(R.string.download_safety_apk_download_tips),
					longTip ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
		} catch (RuntimeException e) {
		}
	}

	/** Opens the public safety report of the page. */
	public static void showSafetyDetail(int level, String url) {
		if (!TextUtils.isEmpty(url)) {
			openInBrowser("http://www.anquan.org/s/" + UrlUtils.getHost(url) + "/" + UrlUtils.getPath(url));
		}
	}

	/**
	 * The shop host the address belongs to, or "" when it is none of the shop hosts the server
	 * gave (preference "AndroidGjShopHosts", a comma separated list).
	 */
	public static String matchShopUrl(String url) {
		String host = UrlUtils.getHost(url);
		if (TextUtils.isEmpty(host)) {
			return "";
		}
		String hosts = AppSettings.getInstance().getPreferenceDownValue("AndroidGjShopHosts");
		if (!TextUtils.isEmpty(hosts)) {
			for (String shop : hosts.split(",")) {
				shop = shop.trim();
				if (shop.length() > 0 && (host.equals(shop) || host.endsWith("." + shop))) {
					return shop;
				}
			}
		}
		return "";
	}

	static void openInBrowser(String url) {
		Context context = AppContext.getContext();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
		}
	}
}
