package com.tencent.mtt.video.internal.media;

import com.tencent.mtt.video.internal.cache.CacheTaskManager;
import com.tencent.mtt.video.internal.engine.VideoManager;

/** Makes sure the cache manager the decoder reads through has its folder before the first read. */
public class WonderCacheManager
{
	public static void init()
	{
		VideoManager manager = VideoManager.getInstance();
		CacheTaskManager cache = manager.getWonderCacheManager();
		if (cache.getCacheDir() == null && manager.getVideoHost() != null) {
			cache.setCacheDir(manager.getVideoHost().getVideoCacheDir());
		}
	}
}
