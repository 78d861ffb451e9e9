package com.tencent.mtt.external.novel.base.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.base.core.EpubBook;
import com.tencent.mtt.external.novel.base.model.BookFileInfo;

import java.io.File;
import java.io.IOException;

/**
 * The EPUB files of a novel module's books: each book's file (in the module's EPUB cache), its
 * state (3 complete) and chapter counts, kept in the module's preferences of the given name.
 */
public abstract class EpubBookFiles {
	private final String prefsName;

	protected EpubBookFiles(String prefsName) {
		this.prefsName = prefsName;
	}

	/** The module's shared state. */
	protected abstract NovelContext context();

	SharedPreferences prefs() {
		return context().appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	/** The book's file; a file in the cache without a record is complete. Null without a file. */
	public BookFileInfo getBookFile(String bookId) {
		File f = context().getEpubManager().getEpubFile(bookId);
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

	public void saveBookFile(BookFileInfo info) {
		prefs().edit().putInt(info.bookId + "_state", info.state).putInt(info.bookId + "_chapters", info.chapterCount)
				.putInt(info.bookId + "_max_serial", info.maxSerialId).apply();
	}

	public void deleteBookFile(String bookId) {
		context().getEpubManager().deleteBook(bookId);
		prefs().edit().remove(bookId + "_state").remove(bookId + "_chapters").remove(bookId + "_max_serial").apply();
	}

	/** True when the EPUB file opens and has chapters. */
	public static boolean isReadable(File f) {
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
