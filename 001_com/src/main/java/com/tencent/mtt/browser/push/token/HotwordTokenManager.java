package com.tencent.mtt.browser.push.token;

import com.tencent.mtt.browser.push.tips.PushTipsManager;

/** The resident weather notification's hot-word token, registered through the push tips. */
public class HotwordTokenManager {
	private static HotwordTokenManager sInstance;

	public static synchronized HotwordTokenManager getInstance() {
		if (sInstance == null) {
			sInstance = new HotwordTokenManager();
		}
		return sInstance;
	}

	public void registerToken() {
		PushTipsManager.getInstance().registerHotwords();
	}
}
