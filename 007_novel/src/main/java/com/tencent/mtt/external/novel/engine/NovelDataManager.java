package com.tencent.mtt.external.novel.engine;

import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.outhost.NovelInterfaceImpl;

/** The novel module's shelf as its pages use it. */
public class NovelDataManager {
	private static NovelDataManager sInstance;

	public static synchronized NovelDataManager getInstance() {
		if (sInstance == null)
			sInstance = new NovelDataManager();
		return sInstance;
	}

	/**
	 * The shelf's copy of the book (any type), or null when it is not on the shelf. The key is
	 * the book's key (its id).
	 */
	public NovelBookInfo queryBook(String bookKey, NovelBookInfo book, boolean refresh, boolean notify, boolean create) {
		NovelBookInfo probe = new NovelBookInfo(bookKey != null ? bookKey : book.bookId, 0);
		return NovelInterfaceImpl.getInstance().sContext.getBookStore().queryBook(probe, 2, 0);
	}
}
