package com.tencent.mtt.external.novel.zone.engine;

import com.tencent.mtt.external.novel.base.MTT.UserBookInfo;
import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.base.data.NovelCallbackResult;
import com.tencent.mtt.external.novel.base.data.NovelDataEvent;
import com.tencent.mtt.external.novel.base.data.NovelDataListener;
import com.tencent.mtt.external.novel.base.engine.NovelBookEngine;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;

import java.util.ArrayList;

/**
 * The zone module's books and chapters as its EPUB page uses them (NovelBookEngine): the shelf
 * store, the chapter lists, and requests to the store's server (the novel WUP servant).
 */
public class NovelEngine extends NovelBookEngine {
	private static NovelEngine sInstance;

	public static synchronized NovelEngine getInstance() {
		if (sInstance == null)
			sInstance = new NovelEngine();
		return sInstance;
	}

	@Override
	protected NovelContext context() {
		return NovelInterfaceImpl.getInstance().sContext;
	}

	public synchronized void addDataListener(NovelDataListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public synchronized void removeDataListener(NovelDataListener l) {
		listeners.remove(l);
	}

	public void updateBookInfo(NovelBookInfo book) {
		context().getBookStore().updateBook(book);
		NovelDataEvent event = new NovelDataEvent(0);
		event.data = book;
		for (NovelDataListener l : copyListeners())
			l.onNovelDataCallback(event);
	}

	public void removeBooks(ArrayList<NovelBookInfo> books, int from) {
		for (NovelBookInfo b : books) {
			context().getBookStore().deleteBook(b.bookId);
			synchronized (this) {
				chapterLists.remove(b.bookId);
			}
		}
	}

	/** The chapter of the serial; one not listed and not in the catalogue when there is none. */
	public ChapterInfo getChapter(String bookId, int serialId) {
		ChapterInfo c = ChapterInfo.findBySerialId(serialId, getChapterList(bookId));
		if (c != null)
			return c;
		c = new ChapterInfo();
		c.bookId = bookId;
		c.serialId = serialId;
		return c;
	}

	/** Asks the server for the book's data (type 11, novel/getInfoData). */
	public void requestBookInfo(NovelBookInfo book, int cmd) {
		request(new NovelCallbackResult(11, cmd, book.bookId), "getInfoData");
	}

	/** Asks the server whether the EPUB was bought (type 46, novel/getCpBookPayInfo). */
	public void requestEpubPayInfo(String bookId, int cmd) {
		request(new NovelCallbackResult(46, cmd, bookId), "getCpBookPayInfo");
	}

	/** The books of the user's store account. */
	public NovelEngine getUserBookManager() {
		return this;
	}

	public BookFileManager getBookFileManager() {
		return BookFileManager.getInstance();
	}

	/** Takes the server's data of a user's book (its title) into the stored book. */
	public void updateUserBookInfo(NovelBookInfo book, UserBookInfo info, long serverTime, int flags) {
		if (info.book != null && info.book.title != null && info.book.title.length() > 0)
			book.title = info.book.title;
		book.infoTime = serverTime;
		if (getBookInfo(book, 2, 0) != null)
			updateBookInfo(book);
	}
}
