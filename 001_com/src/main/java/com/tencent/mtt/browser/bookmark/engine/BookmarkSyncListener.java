package com.tencent.mtt.browser.bookmark.engine;

/** Told how a bookmark sync with the server goes. */
public interface BookmarkSyncListener
{
	void onSyncStart();

	void onSyncSuccess();

	void onSyncFail();
}
