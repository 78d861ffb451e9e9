package com.tencent.mtt.browser.share;

import java.io.Serializable;

/**
 * One page or file shared to this browser (from another device, e.g. "PC"): its title and its
 * URL or file path, and its type (0 page, 2 video, 4 image, 5 file). Travels in intents.
 */
public class ShareItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String from;
	public String title;
	public String url;
	public int type;

	public ShareItem(String from, String title, String url) {
		this.from = from;
		this.title = title;
		this.url = url;
	}
}
