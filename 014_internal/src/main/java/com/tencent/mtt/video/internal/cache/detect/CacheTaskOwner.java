package com.tencent.mtt.video.internal.cache.detect;

import com.tencent.mtt.video.browser.export.wc.IWonderCacheTask;
import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;

/** A player whose url's type is being detected; it gets the task made for that type. */
public interface CacheTaskOwner
{
	IWonderCacheTaskOwner getTaskOwner();

	String getUA();

	boolean getPrivateBrowsing(String url);

	String getJumpUrl(String url);

	boolean supportParallelDownload();

	boolean canMemoryCache();

	void onWonderCacheTaskCreated(IWonderCacheTask task);

	void onDetectTypeError();
}
