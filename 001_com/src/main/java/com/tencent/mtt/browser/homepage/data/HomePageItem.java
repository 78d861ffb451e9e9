package com.tencent.mtt.browser.homepage.data;

/** One kind of home page the user can pick: 0 the start page with the feeds, 1 the navigation page. */
public class HomePageItem {
	private final int index;

	public HomePageItem(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
