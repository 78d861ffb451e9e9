package com.tencent.mtt.external.novel.engine;

import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.base.engine.EpubBookFiles;
import com.tencent.mtt.external.novel.base.model.BookFileInfo;
import com.tencent.mtt.external.novel.outhost.NovelInterfaceImpl;

/**
 * The EPUB files of the novel module's store books (EpubBookFiles), kept in the module's
 * preferences "novel_epub_files".
 */
public class EpubFileManager extends EpubBookFiles {
	private static EpubFileManager sInstance;

	public static synchronized EpubFileManager getInstance() {
		if (sInstance == null)
			sInstance = new EpubFileManager();
		return sInstance;
	}

	EpubFileManager() {
		super("novel_epub_files");
	}

	@Override
	protected NovelContext context() {
		return NovelInterfaceImpl.getInstance().sContext;
	}

	/** The book's file; a file in the cache without a record is complete. Null without a file. */
	public BookFileInfo getCacheInfo(String bookId) {
		return getBookFile(bookId);
	}

	public void saveCacheInfo(BookFileInfo info) {
		saveBookFile(info);
	}

	public void deleteCache(String bookId) {
		deleteBookFile(bookId);
	}
}
