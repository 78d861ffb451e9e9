/*
 * Sends one StatManager user action per opened book, through a lazily created shared instance.
 */
package com.tencent.mtt.external.novel.engine;

import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.external.novel.inhost.base.BookInfo;

/** Counts the online books opened, by their content provider. */
public class NovelCategoryStat {
	private static NovelCategoryStat sInstance;

	public static synchronized NovelCategoryStat getInstance() {
		if (sInstance == null)
			sInstance = new NovelCategoryStat();
		return sInstance;
	}

	public void report(BookInfo book) {
		// The provider id is appended to the action name, e.g. 12 gives NOVEL_OPEN_CP_12; a null
		// book throws.
		StatManager.getInstance().userAction("NOVEL_OPEN_CP_" + book.copyrightCpId);
	}
}
