package com.tencent.mtt.browser.setting.engine;

/** One search engine the user can pick: its type id, shown name and search address. */
public class SearchEngineItem {
	public final String id;
	public final String name;
	public final String url;

	public SearchEngineItem(String id, String name, String url) {
		this.id = id;
		this.name = name;
		this.url = url;
	}
}
