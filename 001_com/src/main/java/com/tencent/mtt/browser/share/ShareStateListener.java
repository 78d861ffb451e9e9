package com.tencent.mtt.browser.share;

/** Told when a share the browser started ends. */
public interface ShareStateListener {
	void onShareFinished(ShareData data, boolean success);
}
