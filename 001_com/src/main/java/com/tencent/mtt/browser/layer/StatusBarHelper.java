package com.tencent.mtt.browser.layer;

import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.navbar.ScreenUtils;

/**
 * Heights of the system bars as the layers over the page need them; a hidden status bar counts 0.
 */
public class StatusBarHelper {

	public static int getStatusBarHeight() {
		return ScreenMetrics.isStatusBarVisible(null) ? DeviceUtils.getStatusBarHeight() : 0;
	}

	public static int getBarHeight() {
		return getStatusBarHeight();
	}

	public static int getBottomBarHeight() {
		return ScreenUtils.getNavBarHeight();
	}
}
