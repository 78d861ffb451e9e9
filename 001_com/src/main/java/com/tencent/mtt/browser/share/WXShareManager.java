package com.tencent.mtt.browser.share;

/**
 * The chat app's side of sharing and login, as the account code names it: the share module
 * answers for it.
 */
public class WXShareManager {
	private static WXShareManager sInstance;

	public static synchronized WXShareManager getInstance() {
		if (sInstance == null) {
			sInstance = new WXShareManager();
		}
		return sInstance;
	}

	public boolean canUseWXFastLogin() {
		return ShareManager.getInstance().canUseWXFastLogin();
	}
}
