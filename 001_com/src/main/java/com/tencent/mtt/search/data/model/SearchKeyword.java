package com.tencent.mtt.search.data.model;

/** A word that a search page adds to every query typed on it (its vertical's name). */
public class SearchKeyword {
	public String text;

	public SearchKeyword(String text) {
		this.text = text;
	}
}
