package com.tencent.mtt.external.novel.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.external.novel.base.model.BookFileInfo;
import com.tencent.mtt.external.novel.outhost.NovelInterfaceImpl;

import java.io.File;

/**
 * The EPUB files of the novel module's store books: each book's file (in the module's EPUB cache),
 * its state (3 complete) and chapter counts, kept in the module's preferences.
 */
public class EpubFileManager {
	private static EpubFileManager sInstance;

	public static synchronized EpubFileManager getInstance() {
		if (sInstance == null)
			sInstance = new EpubFileManager();
		return sInstance;
	}

	SharedPreferences prefs() {
		return NovelInterfaceImpl.getInstance().sContext.appContext.getSharedPreferences("novel_epub_files", Context.MODE_PRIVATE);
	}

	/** The book's file; a file in the cache without a record is complete. Null without a file. */
	public BookFileInfo getCacheInfo(String bookId) {
		File f = NovelInterfaceImpl.getInstance().sContext.getEpubManager().getEpubFile(bookId);
		if (!f.exists())
			return null;
		SharedPreferences p = prefs();
		BookFileInfo info = new BookFileInfo();
		info.bookId = bookId;
		info.path = f.getPath();
		info.state = p.getInt(bookId + "_state", BookFileInfo.STATE_COMPLETE);
		info.chapterCount = p.getInt(bookId + "_chapters", 0);
		info.maxSerialId = p.getInt(bookId + "_max_serial", 0);
		return info;
	}

	public void saveCacheInfo(BookFileInfo info) {
		prefs().edit().putInt(info.bookId + "_state", info.state).putInt(info.bookId + "_chapters", info.chapterCount)
				.putInt(info.bookId + "_max_serial", info.maxSerialId).apply();
	}

	public void deleteCache(String bookId) {
		NovelInterfaceImpl.getInstance().sContext.getEpubManager().deleteBook(bookId);
		prefs().edit().remove(bookId + "_state").remove(bookId + "_chapters").remove(bookId + "_max_serial").apply();
	}
}
