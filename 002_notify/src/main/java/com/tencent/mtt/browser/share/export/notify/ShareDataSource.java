package com.tencent.mtt.browser.share.export.notify;

/** The items a share sends. */
public interface ShareDataSource {
	int getCount();
}
