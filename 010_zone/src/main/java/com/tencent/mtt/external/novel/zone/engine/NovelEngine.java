package com.tencent.mtt.external.novel.zone.engine;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.external.novel.base.MTT.UserBookInfo;
import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.base.data.NovelCallbackResult;
import com.tencent.mtt.external.novel.base.data.NovelDataEvent;
import com.tencent.mtt.external.novel.base.data.NovelDataListener;
import com.tencent.mtt.external.novel.base.data.epub.NovelCallbackListener;
import com.tencent.mtt.external.novel.base.model.ChapterEntry;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.zone.outhost.NovelInterfaceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The zone module's books and chapters as its EPUB page uses them: the shelf store, the chapter
 * lists (with their catalogue marks), and requests to the store's server (the novel WUP servant),
 * whose answers go to the listeners that take them (NovelCallbackListener) on the main thread.
 */
public class NovelEngine {
	private static NovelEngine sInstance;
	private final ArrayList<NovelDataListener> listeners = new ArrayList<NovelDataListener>();
	private final HashMap<String, ArrayList<ChapterInfo>> chapterLists = new HashMap<String, ArrayList<ChapterInfo>>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized NovelEngine getInstance() {
		if (sInstance == null)
			sInstance = new NovelEngine();
		return sInstance;
	}

	NovelContext context() {
		return NovelInterfaceImpl.getInstance().sContext;
	}

	public synchronized void addDataListener(NovelDataListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public synchronized void removeDataListener(NovelDataListener l) {
		listeners.remove(l);
	}

	/** The stored book: novelType 0 shelf, 1 history, 2 either. */
	public NovelBookInfo getBookInfo(NovelBookInfo book, int novelType, int srcCpId) {
		return context().getBookStore().queryBook(book, novelType, srcCpId);
	}

	public NovelBookInfo getBookInfoById(String bookId, int novelType, int srcCpId) {
		return getBookInfo(new NovelBookInfo(bookId, srcCpId), novelType, srcCpId);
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

	/** The book's chapters in serial order (the catalogue marks kept while the module runs). */
	public synchronized ArrayList<ChapterInfo> getChapterList(String bookId) {
		ArrayList<ChapterInfo> list = chapterLists.get(bookId);
		if (list == null) {
			list = new ArrayList<ChapterInfo>();
			for (ChapterEntry e : context().getBookStore().getChapterList(bookId)) {
				e.title = e.title != null ? e.title : "";
				list.add(e);
			}
			chapterLists.put(bookId, list);
		}
		return list;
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

	public void saveChapterList(String bookId, List<ChapterInfo> chapters, boolean append, boolean notify) {
		synchronized (this) {
			ArrayList<ChapterInfo> list = append ? getChapterList(bookId) : new ArrayList<ChapterInfo>();
			if (list != chapters)
				list.addAll(chapters);
			chapterLists.put(bookId, list);
		}
		for (ChapterInfo c : chapters) {
			if (c.serialName == null || c.serialName.length() == 0)
				c.serialName = c.title;
		}
		context().getBookStore().saveChapterList(bookId, chapters, append, notify);
	}

	/** Asks the server for the book's data (type 11, novel/getInfoData). */
	public void requestBookInfo(NovelBookInfo book, int cmd) {
		request(new NovelCallbackResult(11, cmd, book.bookId), "getInfoData");
	}

	/** Asks the server for a bought EPUB's key and free chapters (type 44, novel/getEpubBookInfo). */
	public void requestEpubKey(String bookId, int cmd) {
		request(new NovelCallbackResult(44, cmd, bookId), "getEpubBookInfo");
	}

	/** Asks the server whether the EPUB was bought (type 46, novel/getCpBookPayInfo). */
	public void requestEpubPayInfo(String bookId, int cmd) {
		request(new NovelCallbackResult(46, cmd, bookId), "getCpBookPayInfo");
	}

	/**
	 * Sends the book's request to the novel servant; its reply ("rsp") or its failure (error 2,
	 * which the pages treat as no network) goes to the listeners that take answers.
	 */
	void request(final NovelCallbackResult result, String func) {
		WUPRequest req = new WUPRequest();
		req.setServerName("novel");
		req.setFuncName(func);
		req.put("guid", WupConfig.getInstance().getGuid());
		req.put("bookId", result.bookId);
		req.setClassLoader(getClass().getClassLoader());
		req.setRequestCallBack(new IWUPRequestCallBack() {
			@Override
			public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
				Integer code = response == null ? null : response.getReturnCode();
				result.data = code != null && code == 0 ? response.getResponseData("rsp") : null;
				answer(result);
			}

			@Override
			public void onWUPTaskFail(WUPRequestBase request) {
				answer(result);
			}

			@Override
			public IBinder asBinder() {
				return null;
			}
		});
		if (!WUPTaskProxy.send(req))
			answer(result);
	}

	void answer(final NovelCallbackResult result) {
		result.success = result.data != null;
		result.errorCode = result.success ? 0 : 2;
		result.serverTime = System.currentTimeMillis();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (NovelDataListener l : copyListeners()) {
					if (l instanceof NovelCallbackListener)
						((NovelCallbackListener) l).onNovelCallback(result);
				}
			}
		});
	}

	synchronized ArrayList<NovelDataListener> copyListeners() {
		return new ArrayList<NovelDataListener>(listeners);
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
