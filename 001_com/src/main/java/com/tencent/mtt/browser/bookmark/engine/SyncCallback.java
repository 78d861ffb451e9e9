package com.tencent.mtt.browser.bookmark.engine;

/** Told once a sync that a push message asked for has finished. */
public interface SyncCallback
{
	void onSyncFinished();
}
