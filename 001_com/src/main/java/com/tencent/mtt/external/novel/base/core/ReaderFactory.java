package com.tencent.mtt.external.novel.base.core;

import com.tencent.mtt.external.reader.IReader;

/** Creates the reader engines of the novel pages by id; 1 is the TXT engine, 2 the page engine. */
public class ReaderFactory {
	public static final int READER_TXT = 1;
	public static final int READER_PAGE = 2;

	private static ReaderFactory sInstance;

	public static synchronized ReaderFactory getInstance() {
		if (sInstance == null)
			sInstance = new ReaderFactory();
		return sInstance;
	}

	/** A new engine, or null when there is none of that id. */
	public IReader createReader(int readerId, String libsDir) {
		return createReader(readerId, libsDir, true);
	}

	public IReader createReader(int readerId, String libsDir, boolean useLocalLibs) {
		if (readerId == READER_TXT)
			return new TxtChapterReader();
		if (readerId == READER_PAGE)
			return new PagedTextReader();
		return null;
	}
}
