package com.tencent.mtt.external.novel.base.chapter;

import android.os.Bundle;

import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.reader.IReader;

import java.util.ArrayList;

/** What the EPUB reading page asks of its engine's chapters. */
public class ChapterUtils {
	/** Opens chapter serialId of the book at character offset in the engine (action 3). */
	public static void openChapter(IReader reader, NovelBookInfo book, int serialId, int offset, Object extra, Object owner) {
		if (reader == null)
			return;
		Bundle b = new Bundle();
		b.putInt("ChapterId", serialId);
		b.putInt("Position", Math.max(0, offset));
		reader.doAction(3, b, null);
	}

	/**
	 * The engine's catalogue (Bundles "SerialId", "Title", "Anchor") as chapters of the book,
	 * listed in the catalogue, with serial ids moved by serialOffset.
	 */
	public static void parseMenu(String bookId, ArrayList<?> catalog, ArrayList<ChapterInfo> chapters, int serialOffset,
			int level, int flags) {
		for (Object o : catalog) {
			if (!(o instanceof Bundle))
				continue;
			Bundle b = (Bundle) o;
			ChapterInfo c = new ChapterInfo();
			c.bookId = bookId;
			c.serialId = b.getInt("SerialId") + serialOffset;
			c.title = b.getString("Title", "");
			c.serialName = c.title;
			c.menuAnchor = b.getString("Anchor", "");
			c.inMenu = true;
			c.isLocal = true;
			chapters.add(c);
		}
	}

	/**
	 * The engine asks that chapters be kept for reading offline (event 15). An EPUB's chapters
	 * are all in its file, so there is nothing to fetch.
	 */
	public static void cacheChapter(int action, Object arg1, Object arg2, NovelBookInfo book, NovelContext context) {
	}
}
