package com.tencent.mtt.video.browser.export.wc;

/** A player that reads from a cache task and hears of its progress. */
public interface IWonderCacheTaskOwner
{
	/** The owner of the highest priority is the task's main owner. */
	int getPriority();

	int getOwnType();

	void onCacheProgress(IWonderCacheTask task, int progressType, long bufferFilledSize, int percent);

	void onCacheCompletion(IWonderCacheTask task, long downloadSize, long downloadTime, boolean deleteCacheFile);

	void onCacheError(IWonderCacheTask task, int errorCode, String errorDesc);

	void onCacheInfo(IWonderCacheTask task);
}
