package com.tencent.mtt.search.suggest2;

/**
 * One search entrance (vertical): its title, type (also the "entry" that the search stats report),
 * page url and icon; hint is the input hint of its page (empty when the entrance gives none).
 */
public class HotWord {
	public String title = "";
	public int type = 0;
	public String url = "";
	public String icon = "";
	public String hint = "";

	public HotWord() {
	}

	public HotWord(String title, int type, String url, String icon) {
		this.title = title;
		this.type = type;
		this.url = url;
		this.icon = icon;
	}
}
