package com.tencent.mtt.browser.share;

import com.tencent.mtt.browser.layer.WebPage;

/**
 * A share as the novel pages describe it: ShareData with their names for the channels it may go
 * to, its channel and the page it was started on.
 */
public class ShareInfo extends ShareData {

	public ShareInfo(int shareType) {
		super(shareType);
	}

	/** The channels (targets) the share may go to, as flags. */
	public ShareInfo setContentType(int channels) {
		setShareSource(channels);
		return this;
	}

	public ShareInfo setChannel(int channel) {
		setScene(channel);
		return this;
	}

	/** The page the share was started on, when it is a web page. */
	public ShareInfo setSourcePage(Object page) {
		if (page instanceof WebPage) {
			setPage((WebPage) page);
		}
		return this;
	}
}
