package com.tencent.mtt.external.novel.zone.engine;

import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.base.engine.EpubBookFiles;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;

/**
 * The EPUB files of the zone's books (EpubBookFiles), kept in the module's preferences
 * "novel_zone_files".
 */
public class BookFileManager extends EpubBookFiles {
	private static BookFileManager sInstance;

	public static synchronized BookFileManager getInstance() {
		if (sInstance == null)
			sInstance = new BookFileManager();
		return sInstance;
	}

	BookFileManager() {
		super("novel_zone_files");
	}

	@Override
	protected NovelContext context() {
		return NovelInterfaceImpl.getInstance().sContext;
	}
}
