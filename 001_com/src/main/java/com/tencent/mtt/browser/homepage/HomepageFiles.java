package com.tencent.mtt.browser.homepage;

import android.text.TextUtils;

import java.io.File;

/**
 * Files of the home page feeds: the data dir (data/feeds) and the tab list feeds.json, which
 * falls back to the asset home_conf/feeds.json until the server sends a list.
 */
public class HomepageFiles {
	public static File getDataDir() {
		File dir = HomeFileCache.getFeedsDir();
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	public static boolean saveString(File file, String content) {
		return HomeFileCache.writeTextFile(file, content);
	}

	public static String loadFeedsJson() {
		File file = new File(getDataDir(), "feeds.json");
		String json = null;
		if (file.exists())
			json = HomeFileCache.readFileText(file);
		if (TextUtils.isEmpty(json))
			json = HomeFileCache.readFeedsJson();
		return json;
	}
}
