package com.tencent.mtt.external.novel.base.model;

/**
 * A chapter found by the TXT chapter division: its catalogue entry plus where its text landed in
 * the content file.
 */
public class ChapterEntry extends ChapterInfo {
	public int orderNo;
	public String chapterKey = "";
	public int state;
	public boolean valid;
	public long contentStart;
	public String md5;
}
