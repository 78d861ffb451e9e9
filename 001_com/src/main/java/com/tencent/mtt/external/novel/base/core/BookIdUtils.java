package com.tencent.mtt.external.novel.base.core;

/** What a book id tells: the type of its file and whether it is a local book. */
public class BookIdUtils {
	/** 0 online, 1 TXT, 2 PDF, 3 EPUB. */
	public static int getBookType(String bookId) {
		return NovelFileUtils.getBookType(bookId);
	}

	/** 0 a book of the server, 1 a local file. */
	public static int getSourceType(String bookId) {
		return getBookType(bookId) == 0 ? 0 : 1;
	}
}
