package com.tencent.mtt.external.novel.base.model;

/** What a reading page loaded into its engine: the book and its file. */
public class BookLoadInfo {
	public String bookId = "";
	public String filePath = "";
}
