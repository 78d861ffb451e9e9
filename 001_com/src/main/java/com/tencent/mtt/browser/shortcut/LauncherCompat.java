package com.tencent.mtt.browser.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

/**
 * What differs between launchers: where the stock launchers keep their desktop items, and, on
 * systems that pin shortcuts through the shortcut service, that way of installing one.
 */
public class LauncherCompat {
	/** The favorites table of the stock launchers, or null for another launcher. */
	public static Uri getFavoritesUri(Context ctx, String pkgName) {
		if ("com.android.launcher".equals(pkgName) || "com.android.launcher2".equals(pkgName)
				|| "com.android.launcher3".equals(pkgName)) {
			return Uri.parse("content://" + pkgName + ".settings/favorites?notify=true");
		}
		return null;
	}

	/**
	 * Pins the shortcut described by an INSTALL_SHORTCUT intent through the shortcut service;
	 * false when the system cannot, so that the caller sends the broadcast.
	 */
	public static boolean installShortcut(Context ctx, Intent installIntent, int appId) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return false;
		}
		android.content.pm.ShortcutManager sm = ctx.getSystemService(android.content.pm.ShortcutManager.class);
		Intent launch = installIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		String label = installIntent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		if (sm == null || launch == null || label == null || !sm.isRequestPinShortcutSupported()) {
			return false;
		}
		if (launch.getAction() == null) {
			launch.setAction(Intent.ACTION_VIEW);
		}
		ShortcutInfo.Builder b = new ShortcutInfo.Builder(ctx, appId > 0 ? "app_" + appId : "url_" + label)
				.setShortLabel(label).setIntent(launch);
		Bitmap icon = installIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		if (icon != null) {
			b.setIcon(Icon.createWithBitmap(icon));
		}
		try {
			return sm.requestPinShortcut(b.build(), null);
		} catch (RuntimeException e) {
			return false;
		}
	}
}
