package com.tencent.mtt.browser.x5.engine.cache;

import android.content.Context;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.cache.CacheManager;

import java.io.File;

/**
 * The web engine's caches as the data-saving page shows them: the number of cached items in the
 * first-level (internal) and the second-level (external) cache folder.
 */
public class X5CacheManager {
	public static class CacheStats {
		final long first;
		final long second;

		CacheStats(long first, long second) {
			this.first = first;
			this.second = second;
		}

		public long getFirstCacheSize() {
			return first;
		}

		public long getSecondCacheSize() {
			return second;
		}
	}

	private static X5CacheManager sInstance;

	public static synchronized X5CacheManager getInstance() {
		if (sInstance == null) {
			sInstance = new X5CacheManager();
		}
		return sInstance;
	}

	public CacheStats getCacheStats() {
		Context c = AppContext.getContext();
		return new CacheStats(countFiles(c.getCacheDir()), countFiles(c.getExternalCacheDir()));
	}

	public void clearCache() {
		CacheManager.getInstance().clearCache();
	}

	static long countFiles(File dir) {
		File[] children = dir == null ? null : dir.listFiles();
		if (children == null)
			return 0;
		long n = 0;
		for (File f : children)
			n += f.isDirectory() ? countFiles(f) : 1;
		return n;
	}
}
