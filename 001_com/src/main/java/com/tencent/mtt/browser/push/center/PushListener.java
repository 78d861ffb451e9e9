package com.tencent.mtt.browser.push.center;

import com.tencent.mtt.browser.push.tips.PushInfo;

/** Told when a push message arrives or changes. */
public interface PushListener {
	void onPushChanged(PushInfo item);
}
