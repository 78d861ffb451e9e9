package com.tencent.mtt.external.novel.engine;

import android.text.TextUtils;

import com.tencent.mtt.external.novel.base.engine.EpubBookFiles;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.outhost.NovelInterfaceImpl;

import java.io.File;

/** Checks that a novel module book's EPUB file (the shelf's local file, else the cache) can still be read. */
public class EpubFileChecker {
	private static EpubFileChecker sInstance;

	public static synchronized EpubFileChecker getInstance() {
		if (sInstance == null)
			sInstance = new EpubFileChecker();
		return sInstance;
	}

	/** True when the book's EPUB opens and has chapters. */
	public boolean checkBlocks(String bookId) {
		NovelBookInfo stored = NovelDataManager.getInstance().getBookInfoById(bookId, 2, 0);
		File f = stored != null && !TextUtils.isEmpty(stored.filePath) && new File(stored.filePath).exists() ? new File(stored.filePath)
				: NovelInterfaceImpl.getInstance().sContext.getEpubManager().getEpubFile(bookId);
		return EpubBookFiles.isReadable(f);
	}
}
