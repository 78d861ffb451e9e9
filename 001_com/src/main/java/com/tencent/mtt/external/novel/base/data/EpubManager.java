package com.tencent.mtt.external.novel.base.data;

import com.tencent.mtt.external.novel.base.core.NovelFileUtils;

import java.io.File;
import java.util.ArrayList;

/** The EPUB files of a module's books (downloaded or imported) and who waits for them. */
public class EpubManager {
	/** Hears EPUB downloads and their processing (epubFileType 2: split into chapters). */
	public interface EpubListener {
		void onEpubDownload(String bookId);

		void onEpubProcessFinish(String bookId, boolean success, int epubFileType);
	}

	final File cacheDir;
	private final ArrayList<EpubListener> listeners = new ArrayList<EpubListener>();

	public EpubManager(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public synchronized void addListener(EpubListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeListener(EpubListener listener) {
		listeners.remove(listener);
	}

	/** The book's EPUB file in the cache. */
	public File getEpubFile(String bookId) {
		return NovelFileUtils.getCacheFile(cacheDir, bookId);
	}

	/** Deletes the book's EPUB copy. */
	public void deleteBook(String bookId) {
		File f = getEpubFile(bookId);
		if (f.getName().endsWith(".epub"))
			f.delete();
	}

	/**
	 * Whether the book's EPUB is still being processed (then its listeners hear the end). This
	 * build fetches no EPUB files, so a book is ready as soon as its file is there.
	 */
	public boolean checkEpub(String bookId) {
		return false;
	}

	/** Tells the listeners that a book's EPUB was processed. */
	public void notifyProcessed(String bookId, boolean success, int epubFileType) {
		ArrayList<EpubListener> copy;
		synchronized (this) {
			copy = new ArrayList<EpubListener>(listeners);
		}
		for (EpubListener l : copy)
			l.onEpubProcessFinish(bookId, success, epubFileType);
	}
}
