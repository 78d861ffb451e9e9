package com.tencent.mtt.browser.share;

import com.tencent.mtt.browser.layer.WebPage;

/**
 * A share as a page hands it out (WebPage.getShareBundle): ShareData with the page's names for
 * its address, the channels it may go to, its category and the page.
 */
public class ShareBundle extends ShareData {

	public ShareBundle(int shareType) {
		super(shareType);
	}

	public ShareBundle setSourceUrl(String url) {
		setShareUrl(url);
		return this;
	}

	/** The channels (targets) the share may go to, as flags. */
	public ShareBundle setSupportChannels(int channels) {
		setShareSource(channels);
		return this;
	}

	public ShareBundle setCategory(int category) {
		setScene(category);
		return this;
	}

	public ShareBundle setSourcePage(Object page) {
		if (page instanceof WebPage) {
			setPage((WebPage) page);
		}
		return this;
	}
}
