package com.tencent.mtt.browser.history;

/** Told when the history changes. */
public interface HistoryListener
{
	void onHistoryChanged(boolean isBookmark);
}
