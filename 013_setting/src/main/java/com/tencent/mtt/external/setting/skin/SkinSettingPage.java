package com.tencent.mtt.external.setting.skin;

import com.tencent.mtt.browser.db.pub.SkinBean;

/**
 * The state the skin previews of the skin page share: the skin applied, the one being
 * downloaded, whether the applied badge is hidden, and the scrolling state of the page.
 */
public class SkinSettingPage {
	public static class PageState {
		/** 0 while the page rests. */
		public int scrollState;
	}

	public static class PageContainer {
		public final PageState pageState = new PageState();
	}

	public boolean hideAppliedIcon;
	public SkinBean appliedSkin;
	public String downloadingSkinId;
	public final PageContainer pageContainer = new PageContainer();
}
