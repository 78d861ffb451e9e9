package com.tencent.mtt.browser.setting.storage;

import com.tencent.mtt.AppContext;

import java.io.File;

/** Where settings-like data files (the search entrance and hot-word caches) are kept. */
public class SettingStorage {
	public static File getDataDir() {
		File dir = new File(AppContext.getContext().getFilesDir(), "setting");
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir;
	}
}
