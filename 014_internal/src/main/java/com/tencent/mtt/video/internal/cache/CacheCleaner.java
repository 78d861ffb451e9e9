package com.tencent.mtt.video.internal.cache;

import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;

import java.io.File;

/**
 * Removes cache folders that no task or player uses. The user's "delete" removes all of them;
 * the automatic clean only those untouched for a week.
 */
public class CacheCleaner
{
	static final long MAX_AGE = 7L * 24 * 3600 * 1000;

	public void clean(String cacheDir, boolean userDelete)
	{
		if (cacheDir == null) {
			return;
		}
		File[] dirs = new File(cacheDir).listFiles();
		if (dirs == null) {
			return;
		}
		CacheTaskManager manager = VideoManager.getInstance().getWonderCacheManager();
		long now = System.currentTimeMillis();
		for (File dir : dirs) {
			if (manager.isValidCacheDir(dir) && (userDelete || now - dir.lastModified() > MAX_AGE)) {
				cleanDir(dir);
			}
		}
	}

	public void cleanDir(File dir)
	{
		if (dir != null && dir.exists()) {
			FileUtils.deleteQuietly(dir);
		}
	}
}
