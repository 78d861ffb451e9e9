package com.tencent.mtt.external.novel.base.cache;

/** The result of saving a book's chapter list: the book and 0 for success. */
public class AppResources {
	public String bookId;
	public int result;
}
