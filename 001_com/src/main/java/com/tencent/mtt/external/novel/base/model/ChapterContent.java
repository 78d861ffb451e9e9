package com.tencent.mtt.external.novel.base.model;

/** The text of one chapter found by the TXT chapter division. */
public class ChapterContent extends ContentInfo {
	public String bookId = "";
	public String bookName = "";
	public String title = "";
	public String md5;
	public int chapterIndex;
	public int flag;
	public String chapterKey = "";
}
