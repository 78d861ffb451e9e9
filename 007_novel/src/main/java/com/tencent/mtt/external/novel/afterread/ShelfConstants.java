package com.tencent.mtt.external.novel.afterread;

/** Fixed values of the shelf. */
public class ShelfConstants {
	/** The store's recommendation page (on the default novel server). */
	public static final String RECOMMEND_URL = "http://reader-home.example/store/recommend";
}
