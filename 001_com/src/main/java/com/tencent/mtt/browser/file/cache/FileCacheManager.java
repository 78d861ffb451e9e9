package com.tencent.mtt.browser.file.cache;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.base.utils.ConfigUtils2;

/** The file pages' cache: the thumbnails made of the files shown. */
public class FileCacheManager {
	private static FileCacheManager sInstance;

	public static synchronized FileCacheManager getInstance() {
		if (sInstance == null) {
			sInstance = new FileCacheManager();
		}
		return sInstance;
	}

	public void clearCache() {
		FileUtils.cleanDirectory(ConfigUtils2.getThumbnailDir());
	}
}
