package com.tencent.mtt.base.utils;

import com.tencent.mtt.browser.setting.theme.SkinManager;

/** What plug-in parts ask of the host app: night mode and the screen. */
public class AppUtils {
	/** Title bars of plug-in pages use the grey header below SDK 21 (no coloured status bar). */
	public static boolean useGrayHeader = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP;
	public static boolean useGrayHeaderCompat = false;

	public static boolean isNightMode() {
		return SkinManager.getInstance().isNightMode();
	}

	public static boolean isPad() {
		return DeviceUtils.isPad();
	}

	public static int getScreenWidth() {
		return DeviceUtils.getScreenWidth();
	}

	public static int getStatusBarHeight() {
		return DeviceUtils.getStatusBarHeight();
	}
}
