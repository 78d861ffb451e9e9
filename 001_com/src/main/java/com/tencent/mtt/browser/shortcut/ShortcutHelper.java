package com.tencent.mtt.browser.shortcut;

/** Questions about the browser's own launcher shortcut. */
public class ShortcutHelper {
	/** True when the launcher already shows desktop items the browser can read back. */
	public static boolean isShortcutCreated() {
		return ShortcutManager.hasLauncherShortcuts();
	}

	/** Whether the device shows the resident notification's custom layout properly. */
	public static boolean isEnabled() {
		return !com.tencent.mtt.base.utils.DeviceUtils.isCustomNotificationBroken;
	}

	/** True when the resident notification is off until the user turns it on (see NotificationCenter). */
	public static boolean isNotificationDefault() {
		return com.tencent.mtt.base.utils.DeviceUtils.isCustomNotificationBroken;
	}
}
