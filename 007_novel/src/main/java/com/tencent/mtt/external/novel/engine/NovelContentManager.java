package com.tencent.mtt.external.novel.engine;

import com.tencent.mtt.external.novel.outhost.NovelInterfaceImpl;

/** The cached chapter texts of the shelf's books. */
public class NovelContentManager {
	private static NovelContentManager sInstance;

	public static synchronized NovelContentManager getInstance() {
		if (sInstance == null)
			sInstance = new NovelContentManager();
		return sInstance;
	}

	/** Deletes the book's cached chapters (notify: tell the cache's observers). */
	public void clearContent(String bookId, boolean notify) {
		NovelInterfaceImpl.getInstance().sContext.getCache().deleteBook(bookId, notify);
	}
}
