package com.tencent.mtt.browser.share;

import com.tencent.mtt.browser.layer.WebPage;

/**
 * A share as a page hands it out (WebPage.getShareBundle): ShareData with the page's names for
 * its fields and the channels it may go to.
 */
public class ShareBundle extends ShareData {
	private int supportChannels;

	public ShareBundle(int shareType) {
		super(shareType);
	}

	public ShareBundle setSourceUrl(String url) {
		setWebUrl(url);
		return this;
	}

	/** The channels (targets) the share may go to, as flags. */
	public ShareBundle setSupportChannels(int channels) {
		supportChannels = channels;
		return this;
	}

	public int getSupportChannels() {
		return supportChannels;
	}

	public ShareBundle setFromWhere(int from) {
		setFrom(from);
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
