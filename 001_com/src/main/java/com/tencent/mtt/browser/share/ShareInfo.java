package com.tencent.mtt.browser.share;

import com.tencent.mtt.browser.layer.WebPage;

/**
 * A share as the novel pages describe it: ShareData with their names for its fields (the kind of
 * share, where it comes from, its channel and the page it was started on) and the channels it
 * may go to.
 */
public class ShareInfo extends ShareData {
	private int contentType;

	public ShareInfo(int shareType) {
		super(shareType);
	}

	public ShareInfo setShareUrl(String url) {
		setWebUrl(url);
		return this;
	}

	public ShareInfo setFromType(int type) {
		setShareType(type);
		return this;
	}

	/** The channels (targets) the share may go to, as flags. */
	public ShareInfo setContentType(int type) {
		contentType = type;
		return this;
	}

	public int getContentType() {
		return contentType;
	}

	public ShareInfo setSource(int source) {
		setFrom(source);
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
