package com.tencent.mtt.search.suggest2;

/**
 * One search entrance (vertical): its title, type, page url and icon. The entrance type is also
 * the "entry" that the search stats report, and hint is the input hint of its page (empty when the
 * entrance gives none).
 */
public class HotWord {
	public String title = "";
	public int type = 0;
	public String url = "";
	public String icon = "";
	public String hint = "";
	public int entry = 0;

	public HotWord() {
	}

	public HotWord(String title, int type, String url, String icon) {
		this.title = title;
		this.type = type;
		this.entry = type;
		this.url = url;
		this.icon = icon;
	}
}
