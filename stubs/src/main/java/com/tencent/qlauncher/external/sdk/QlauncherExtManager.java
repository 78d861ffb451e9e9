/*
 * Stand-in for the launcher SDK (com.tencent.qlauncher.external.sdk): the launcher's shortcut
 * badge service is not rebuilt. Badges are kept per shortcut intent in this process, so the
 * browser reads back what it wrote.
 */
package com.tencent.qlauncher.external.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class QlauncherExtManager {
	private static final HashMap<String, String> badges = new HashMap<String, String>();

	public QlauncherExtManager(Context context) {
	}

	public void updateShortcutIconMessage(Intent shortcut, String message) {
		synchronized (badges) {
			badges.put(shortcut.toUri(0), message);
		}
	}

	public String getShortcutIconMessage(Intent shortcut) {
		synchronized (badges) {
			return badges.get(shortcut.toUri(0));
		}
	}
}
