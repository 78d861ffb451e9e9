package com.tencent.mtt.external.novel.base.model;

/** The file of a downloaded book: where it is, its state (3 complete) and its chapters. */
public class BookFileInfo {
	public static final int STATE_COMPLETE = 3;
	public String bookId = "";
	public String path = "";
	public int state;
	public int chapterCount;
	public int maxSerialId;
}
