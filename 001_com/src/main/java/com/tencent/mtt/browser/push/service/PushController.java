package com.tencent.mtt.browser.push.service;

/**
 * Knows whether the browser is on the screen (page type 1) or not (0), for the push messages,
 * which are shown as notifications only while it is not.
 */
public class PushController {
	private static PushController sInstance;
	private int pageType = 0;

	public static synchronized PushController getInstance() {
		if (sInstance == null) {
			sInstance = new PushController();
		}
		return sInstance;
	}

	public void onPageTypeChanged(int type) {
		this.pageType = type;
	}

	public void resetPageType() {
		this.pageType = 0;
	}

	public boolean isBrowserShown() {
		return pageType == 1;
	}
}
