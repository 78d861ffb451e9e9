package com.tencent.mtt.external.novel.base.chapter;

import com.tencent.mtt.external.novel.base.cache.NovelCache;
import com.tencent.mtt.external.novel.base.core.BookStore;

/**
 * What the chapter division works with: the module's storage, shelf store and chapter cache, and
 * its mode (0 the novel shelf: TXT books; 1 opening a single file: also EPUB and PDF).
 */
public class ChapterHost {
	public final int mode;
	public final NovelStorage storage;
	final NovelContext context;

	public ChapterHost(NovelContext context, int mode) {
		this.context = context;
		this.mode = mode;
		this.storage = context.storage;
	}

	public BookStore getBookStore() {
		return context.getBookStore();
	}

	public NovelCache getCacheBase() {
		return context.getCache();
	}
}
