package com.tencent.mtt.video.browser.export.wc;

import android.os.Bundle;

import java.util.Map;

/** Creates and stops the video cache tasks; one task per url, shared by its owners. */
public interface IWonderCacheTaskMgr
{
	IWonderCacheTask createCacheTask(int cacheType, String url, String title, String videoId, Map<String, String> headers, IWonderCacheTaskOwner owner, Bundle bundle);

	/** Removes the owner; true when the task has no owner left and was stopped. */
	boolean stopCacheTask(IWonderCacheTask task, IWonderCacheTaskOwner owner);

	/** The user's "clear cache": deletes every cached video no player is using. */
	void userDeleteCacheFile();
}
