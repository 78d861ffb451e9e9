/*
 * Empties a book's chapter list in the module context's book store, through one lazily created
 * shared instance.
 */
package com.tencent.mtt.external.novel.engine;

import com.tencent.mtt.external.novel.outhost.NovelInterfaceImpl;

import java.util.ArrayList;

/** The chapter lists of the shelf's books. */
public class NovelChapterStore {
	private static NovelChapterStore sInstance;

	public static synchronized NovelChapterStore getInstance() {
		if (sInstance == null)
			sInstance = new NovelChapterStore();
		return sInstance;
	}

	/** Forgets the book's chapter list. */
	public void remove(String bookId) {
		// The append flag is false, as in a first chapter fetch, so the empty list replaces the
		// stored one.
		NovelInterfaceImpl.getInstance().sContext.getBookStore().saveChapterList(bookId, new ArrayList<com.tencent.mtt.external.novel.base.model.ChapterInfo>(), false, false);
	}
}
