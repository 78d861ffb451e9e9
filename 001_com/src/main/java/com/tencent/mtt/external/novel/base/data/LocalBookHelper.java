package com.tencent.mtt.external.novel.base.data;

import com.tencent.mtt.external.novel.base.core.NovelFileUtils;

/** Kinds of local books on the shelf. */
public class LocalBookHelper {
	/** 1 TXT, 2 PDF, 3 EPUB; 0 for a store book. */
	public static int getLocalType(String bookId) {
		return NovelFileUtils.getBookType(bookId);
	}
}
