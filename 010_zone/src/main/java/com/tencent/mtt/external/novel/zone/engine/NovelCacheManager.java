package com.tencent.mtt.external.novel.zone.engine;

import com.tencent.mtt.external.novel.base.core.EpubBook;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;

import java.io.File;
import java.io.IOException;

/** Checks that a zone book's cached EPUB file can still be read. */
public class NovelCacheManager {
	private static NovelCacheManager sInstance;

	public static synchronized NovelCacheManager getInstance() {
		if (sInstance == null)
			sInstance = new NovelCacheManager();
		return sInstance;
	}

	/** True when the book's EPUB opens and has chapters. */
	public boolean checkCache(String bookId) {
		File f = NovelInterfaceImpl.getInstance().sContext.getEpubManager().getEpubFile(bookId);
		if (!f.exists())
			return false;
		try {
			EpubBook book = EpubBook.open(f);
			boolean ok = !book.chapters.isEmpty();
			book.close();
			return ok;
		} catch (IOException e) {
			return false;
		}
	}
}
