package com.tencent.mtt.external.novel.zone.engine;

import com.tencent.mtt.external.novel.base.engine.EpubBookFiles;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;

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
		return EpubBookFiles.isReadable(NovelInterfaceImpl.getInstance().sContext.getEpubManager().getEpubFile(bookId));
	}
}
