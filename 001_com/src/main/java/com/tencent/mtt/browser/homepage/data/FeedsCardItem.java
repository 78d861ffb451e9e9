package com.tencent.mtt.browser.homepage.data;

/**
 * A feeds entry that a card shows as one line: an id for stats, a title and the url it opens.
 */
public class FeedsCardItem {
	public int id;
	public String title;
	public String url;
}
