package com.tencent.mtt.base.utils.rom;

import android.content.Context;
import android.content.pm.ShortcutManager;

/**
 * Shortcuts on ROMs that ignore the install broadcast: the request goes through the system's
 * pinned-shortcut service; false when it cannot, so the caller falls back.
 */
public class RomShortcutHelper {
	private static final RomShortcutHelper sInstance = new RomShortcutHelper();

	public static RomShortcutHelper getInstance() {
		return sInstance;
	}

	/** True when the launcher accepts pinned shortcuts (the caller then pins its own). */
	public boolean handleInstallShortcut(Context context, String label) {
		ShortcutManager sm = context.getSystemService(ShortcutManager.class);
		return sm != null && sm.isRequestPinShortcutSupported();
	}
}
