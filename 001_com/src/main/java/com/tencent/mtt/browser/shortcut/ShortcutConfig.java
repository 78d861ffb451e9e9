package com.tencent.mtt.browser.shortcut;

import com.tencent.mtt.base.utils.DeviceUtils;

/**
 * Whether the browser may put shortcuts on the home screen of this device.
 */
public class ShortcutConfig {
	public static boolean isEnabled() {
		return !DeviceUtils.isShortcutUnsupported();
	}
}
