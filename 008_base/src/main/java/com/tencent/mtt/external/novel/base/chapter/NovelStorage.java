package com.tencent.mtt.external.novel.base.chapter;

import java.io.File;

/** Where a novel module keeps its books: one folder a book under the module's root. */
public class NovelStorage {
	public final File root;

	public NovelStorage(File root) {
		this.root = root;
	}

	/** The folder of the cache copies of local books. */
	public File getCacheDir() {
		File dir = new File(root, "txtcache");
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}

	/** The folder of a book's cache files, created when missing. */
	public File getBookDir(String bookId) {
		File dir = new File(root, bookId);
		if (!dir.exists())
			dir.mkdirs();
		return dir;
	}
}
