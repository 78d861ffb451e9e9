package com.tencent.mtt.video.browser.export.wc;

/** A video cache task: downloads one video url and lets its owners read what is cached. */
public interface IWonderCacheTask
{
	enum TaskState {
		State_Init, State_Running, State_Pause, State_Pause_NETWORKCHANGED, State_Stop, State_Failed, State_Completed
	}

	TaskState getState();

	String getUrl();

	/** The url the first request was redirected to, or null. */
	String getJumpUrl();

	/** -1 while unknown. */
	long getContentLength();

	boolean isSupportResume();

	int getHttpStatus();
}
