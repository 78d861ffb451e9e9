package com.tencent.mtt.base.cache;

import android.content.Context;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.AppContext;

import java.io.File;

/** Clears what the app keeps: its cache directories, or (clearData) also its temporary data. */
public class CacheManager {
	private static final CacheManager sInstance = new CacheManager();

	public static CacheManager getInstance() {
		return sInstance;
	}

	private static void clearDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			FileUtils.cleanDirectory(dir);
		}
	}

	/** Empties the internal and external cache directories. */
	public void clearCache() {
		Context c = AppContext.getContext();
		clearDir(c.getCacheDir());
		clearDir(c.getExternalCacheDir());
	}

	/** Clears the caches, the web view's stored data and the temporary files. */
	public void clearData() {
		clearCache();
		Context c = AppContext.getContext();
		clearDir(c.getDir("webview", Context.MODE_PRIVATE));
		clearDir(new File(c.getFilesDir(), "temp"));
	}
}
