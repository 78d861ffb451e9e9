package com.tencent.mtt.video.browser.export.engine;

import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskMgr;

/** The video part's engine as the browser reaches it (file details, clearing the video cache). */
public interface IQbVideoManager
{
	/** The length of a local video in milliseconds; 0 when it can't be read. */
	long getVideoTotalDuration(String path);

	IWonderCacheTaskMgr getWonderCacheMgr();

	/** Plays a video no page element holds (an address another app hands over) over the current screen. */
	void playVideo(com.tencent.mtt.video.export.H5VideoInfo info);
}
