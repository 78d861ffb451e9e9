package com.tencent.mtt.external.novel.base.core;

/**
 * What was saved: type 1 a book's cache file (length = its size), type 2 a chapter's content
 * (where it starts in the cache, its length and md5).
 */
public class SaveResult {
	public int type;
	public int serialId;
	public long start;
	public int length;
	public String md5;
}
