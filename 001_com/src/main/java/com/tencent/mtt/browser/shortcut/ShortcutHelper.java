package com.tencent.mtt.browser.shortcut;

/** Questions about the browser's own launcher shortcut. */
public class ShortcutHelper {
	/** True when the launcher already shows desktop items the browser can read back. */
	public static boolean isShortcutCreated() {
		return ShortcutManager.hasLauncherShortcuts();
	}
}
