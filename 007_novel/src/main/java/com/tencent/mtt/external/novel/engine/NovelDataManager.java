package com.tencent.mtt.external.novel.engine;

import android.os.IBinder;

import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.base.data.NovelDataEvent;
import com.tencent.mtt.external.novel.base.data.NovelDataListener;
import com.tencent.mtt.external.novel.base.data.NovelCallbackResult;
import com.tencent.mtt.external.novel.base.engine.NovelBookEngine;
import com.tencent.mtt.external.novel.base.MTT.UserBookInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.outhost.NovelInterfaceImpl;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.external.novel.base.MTT.BookBaseInfo;
import com.tencent.mtt.external.novel.base.MTT.GetShelfDataRsp;
import com.tencent.mtt.external.novel.base.MTT.NovelSysConfig;
import com.tencent.mtt.external.novel.base.MTT.QuanInfo;
import com.tencent.mtt.external.novel.base.cache.NovelCache;
import com.tencent.mtt.external.novel.base.core.SaveCallback;
import com.tencent.mtt.external.novel.base.core.SaveResult;
import com.tencent.mtt.external.novel.base.model.ChapterEntry;
import com.tencent.mtt.external.novel.base.cache.ReadActionReporter;
import com.tencent.mtt.external.novel.base.cache.ReadActionRepository;
import com.tencent.mtt.external.novel.base.core.NovelDatabase;
import com.tencent.mtt.external.novel.base.model.ChapterContent;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.model.ContentInfo;
import com.tencent.mtt.external.novel.inhost.base.BookInfo;
import com.tencent.mtt.browser.db.user.ReadActionBeanDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The novel module's shelf as its pages use it: the books of the shelf store, their changes told
 * to listeners on the main thread, and the shelf's sync with the cloud.
 */
public class NovelDataManager extends NovelBookEngine {
	/** Event type of a finished shelf sync. */
	public static final int EVENT_SHELF = 0;
	/** Event type of a book whose data changed (its chapters, its update count). */
	public static final int EVENT_BOOK = 8;

	private static NovelDataManager sInstance;
	private final HashSet<Integer> syncing = new HashSet<Integer>();
	/** Books whose chapter list is being fetched. */
	public final Map<String, Boolean> requestingMap = new ConcurrentHashMap<String, Boolean>();
	private NovelReadActionDataManager readTracker;

	public static synchronized NovelDataManager getInstance() {
		if (sInstance == null)
			sInstance = new NovelDataManager();
		return sInstance;
	}

	@Override
	protected NovelContext context() {
		return NovelInterfaceImpl.getInstance().sContext;
	}

	public synchronized void addListener(NovelDataListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeListener(NovelDataListener listener) {
		listeners.remove(listener);
	}

	void fire(final NovelDataEvent event) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ArrayList<NovelDataListener> copy;
				synchronized (NovelDataManager.this) {
					copy = new ArrayList<NovelDataListener>(listeners);
				}
				for (NovelDataListener l : copy)
					l.onNovelDataCallback(event);
			}
		});
	}

	/**
	 * The shelf's copy of the book (any type), or null when it is not on the shelf. The key is
	 * the book's key (its id).
	 */
	public NovelBookInfo queryBook(String bookKey, NovelBookInfo book, boolean refresh, boolean notify, boolean create) {
		NovelBookInfo probe = new NovelBookInfo(bookKey != null ? bookKey : book.bookId, 0);
		return context().getBookStore().queryBook(probe, 2, 0);
	}

	public ArrayList<NovelBookInfo> getAllBooks() {
		return context().getBookStore().getAllBooks();
	}

	/** The books of a content provider's shelf (0: the books the user added here). */
	public ArrayList<NovelBookInfo> getShelfBooks(int userCpId) {
		ArrayList<NovelBookInfo> shelf = new ArrayList<NovelBookInfo>();
		for (NovelBookInfo book : getAllBooks()) {
			if (userCpId == 0 || book.srcCpId == userCpId || book.importSrcCpId == userCpId)
				shelf.add(book);
		}
		return shelf;
	}

	/** How many books have chapters not read yet (only those not yet told about, when asked). */
	public int getUpdateCount(boolean onlyNew) {
		int n = 0;
		for (NovelBookInfo book : getAllBooks()) {
			if (book.updateCount > 0)
				n++;
		}
		return n;
	}

	/** Forgets the update counts of a provider's books (all of them, or only those read). */
	public void clearUpdateFlag(boolean all, int userCpId) {
		for (NovelBookInfo book : getShelfBooks(userCpId)) {
			if (book.updateCount > 0 && (all || book.readSerialId >= book.lastSerialId)) {
				book.updateCount = 0;
				updateBook(book);
			}
		}
	}

	public void updateBook(NovelBookInfo book) {
		context().getBookStore().updateBook(book);
	}

	/** Tells the listeners that a book changed (type: what changed). */
	public void notifyBookChanged(NovelBookInfo book, int type) {
		NovelDataEvent event = new NovelDataEvent(type);
		event.data = book;
		fire(event);
	}

	/** Removes a book from the shelf, and with its files its chapter cache. */
	public void deleteBook(String bookId, boolean withFiles) {
		context().getBookStore().deleteBook(bookId);
		if (withFiles)
			context().getCache().deleteBook(bookId, false);
	}

	/** Removes a book from the cloud shelf; TRUE when the cloud must be synced afterwards. */
	public Boolean deleteCloudBook(String bookId, int userCpId) {
		return Boolean.FALSE;
	}

	public synchronized boolean isSyncing(int userCpId) {
		return syncing.contains(userCpId);
	}

	/**
	 * Syncs a provider's shelf with the cloud shelf (WUP novel/getShelfData): the shelf's store
	 * books go up, and the cloud's books not on the shelf come onto it; the module's configuration
	 * (NovelSysConfig, "config") comes with the reply. The listeners then get the reply
	 * (GetShelfDataRsp), or a failure.
	 */
	public void startSync(final int userCpId) {
		synchronized (this) {
			syncing.add(userCpId);
		}
		ArrayList<BookBaseInfo> books = new ArrayList<BookBaseInfo>();
		for (NovelBookInfo book : getShelfBooks(userCpId)) {
			if (!NovelBookInfo.containsNonDigit(book.bookId))
				books.add(baseInfo(book.bookId, book.bookName));
		}
		WUPRequest req = request("getShelfData", new Callback() {
			@Override
			void onReply(WUPResponseBase reply) {
				Object rsp = reply == null ? null : reply.getResponseData("rsp");
				if (reply != null && reply.getResponseData("config") instanceof NovelSysConfig)
					context().setSysConfig((NovelSysConfig) reply.getResponseData("config"));
				syncDone(userCpId, rsp instanceof GetShelfDataRsp ? (GetShelfDataRsp) rsp : null);
			}
		});
		req.put("cpId", userCpId);
		if (!books.isEmpty())
			req.put("books", books);
		if (!WUPTaskProxy.send(req))
			syncDone(userCpId, null);
	}

	static BookBaseInfo baseInfo(String bookId, String title) {
		BookBaseInfo info = new BookBaseInfo();
		info.bookId = bookId;
		info.title = title == null ? "" : title;
		return info;
	}

	void syncDone(int userCpId, GetShelfDataRsp rsp) {
		for (int i = 0; rsp != null && rsp.shelfItems != null && i < rsp.shelfItems.size(); i++) {
			BookBaseInfo cloud = rsp.shelfItems.get(i).book;
			if (cloud == null || queryBook(cloud.bookId, null, false, false, false) != null)
				continue;
			NovelBookInfo book = new NovelBookInfo(cloud.bookId, userCpId);
			book.bookName = cloud.title;
			book.title = cloud.title;
			book.addTime = System.currentTimeMillis();
			context().getBookStore().insertBook(book, 0);
		}
		NovelDataEvent event = new NovelDataEvent(EVENT_SHELF);
		event.userCpId = userCpId;
		event.cpIds = new Integer[] { userCpId };
		event.success = rsp != null;
		event.data = rsp;
		synchronized (this) {
			syncing.remove(userCpId);
		}
		fire(event);
	}

	/** A request to the novel servant whose reply goes to the callback (null on a failure). */
	WUPRequest request(String func, Callback callback) {
		WUPRequest req = new WUPRequest();
		req.setServerName("novel");
		req.setFuncName(func);
		req.put("guid", WupConfig.getInstance().getGuid());
		req.setRequestCallBack(callback);
		req.setClassLoader(getClass().getClassLoader());
		return req;
	}

	abstract static class Callback implements IWUPRequestCallBack {
		/** The reply of a request the servant answered (return code 0), else null. */
		abstract void onReply(WUPResponseBase reply);

		@Override
		public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
			Integer code = response == null ? null : response.getReturnCode();
			onReply(code != null && code == 0 ? response : null);
		}

		@Override
		public void onWUPTaskFail(WUPRequestBase request) {
			onReply(null);
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}

	/** Sends the reading state of the shelf's books to the cloud (the cloud shelf keeps none). */
	public void syncReadState(int reason) {
	}

	/** Records the reading sessions of the reading page. */
	public synchronized NovelReadActionDataManager getReadTracker() {
		if (readTracker == null) {
			NovelContext c = context();
			readTracker = new NovelReadActionDataManager(new ReadActionRepository(new ReadActionBeanDao(NovelDatabase.open(c.appContext),
					"read_action_" + c.appType)), new ReadActionReporter(c.statTag));
		}
		return readTracker;
	}

	/** The stored book: novelType 0 shelf, 1 read history, 2 either; srcCpId 0 any provider. */
	public BookInfo findBook(BookInfo book, int novelType, int srcCpId) {
		NovelBookInfo found = context().getBookStore().queryBook(new NovelBookInfo(book.bookId, srcCpId), novelType, srcCpId);
		return found != null ? new BookInfo(found) : null;
	}

	/** Puts the book on the shelf (from: where the reader asked, for statistics). */
	public void addToBookshelf(BookInfo book, int from) {
		NovelBookInfo b = book.toNovelBookInfo(null);
		b.novelType = 0;
		b.addTime = System.currentTimeMillis();
		context().getBookStore().insertBook(b, from);
		notifyBookChanged(b, EVENT_BOOK);
	}

	/** Notes a book opened without being on the shelf in the read history. */
	public void addReadHistory(BookInfo book, int from) {
		NovelBookInfo b = book.toNovelBookInfo(null);
		b.novelType = 1;
		b.addTime = System.currentTimeMillis();
		context().getBookStore().insertBook(b, from);
	}

	/** Stores the chapter and the character position read of a stored book. */
	public void saveReadProgress(BookInfo book, int source, int position) {
		NovelBookInfo stored = context().getBookStore().queryBook(new NovelBookInfo(book.bookId, 0), 2, 0);
		if (stored == null)
			return;
		book.readPosition = position;
		book.toNovelBookInfo(stored);
		stored.readTime = System.currentTimeMillis();
		updateBook(stored);
	}

	/**
	 * The chapter list entry of a serial; for a serial not in the list an entry without book id
	 * and with chapter id -1. An EPUB's list (with its catalogue marks) is looked in once it is read.
	 */
	public ChapterInfo getChapterInfo(String bookId, int serialId) {
		ArrayList<ChapterInfo> listed;
		synchronized (this) {
			listed = chapterLists.get(bookId);
		}
		ChapterInfo found = ChapterInfo.findBySerialId(serialId, listed != null ? listed : context().getCache().getChapters(bookId));
		if (found != null)
			return found;
		ChapterInfo none = new ChapterInfo();
		none.serialId = serialId;
		none.chapterId = -1;
		return none;
	}

	/** The cached text of a chapter, null when the cache has none. */
	public ChapterContent getChapterContent(String bookId, int serialId) {
		ContentInfo content = context().getCache().loadContent(bookId, serialId);
		if (content == null)
			return null;
		if (content instanceof ChapterContent)
			return (ChapterContent) content;
		ChapterContent c = new ChapterContent();
		c.bookId = bookId;
		c.serialId = content.serialId;
		c.serialName = content.serialName;
		c.title = content.serialName;
		c.content = content.content;
		c.chapterId = content.chapterId;
		return c;
	}

	/**
	 * Asks the novel servant (novel/getChapters) for a stored book's chapters after the cached
	 * ones, with their text. They go into the chapter cache and the shelf store; then the
	 * listeners are told that the book changed (also when no chapter came).
	 */
	public void requestChapters(BookInfo book, int from) {
		final String bookId = book.bookId;
		final NovelBookInfo stored = queryBook(bookId, null, false, false, false);
		if (stored == null) {
			notifyBookChanged(new NovelBookInfo(bookId, 0), EVENT_BOOK);
			return;
		}
		requestingMap.put(bookId, Boolean.TRUE);
		final int first = context().getCache().getChapters(bookId).size() + 1;
		WUPRequest req = request("getChapters", new Callback() {
			@Override
			void onReply(WUPResponseBase reply) {
				chaptersDone(stored, first, reply == null ? null : reply.getResponseData("titles"),
						reply == null ? null : reply.getResponseData("contents"));
			}
		});
		req.put("bookId", bookId);
		req.put("from", first);
		if (!WUPTaskProxy.send(req))
			chaptersDone(stored, first, null, null);
	}

	void chaptersDone(final NovelBookInfo book, int first, Object titles, Object texts) {
		int n = titles instanceof ArrayList && texts instanceof ArrayList ? Math.min(((ArrayList<?>) titles).size(), ((ArrayList<?>) texts).size()) : 0;
		final int[] left = { n };
		if (n == 0) {
			requestingMap.remove(book.bookId);
			notifyBookChanged(book, EVENT_BOOK);
			return;
		}
		NovelCache cache = context().getCache();
		ArrayList<ChapterEntry> chapters = new ArrayList<ChapterEntry>();
		for (int i = 0; i < n; i++) {
			ChapterEntry chapter = new ChapterEntry();
			chapter.bookId = book.bookId;
			chapter.serialId = first + i;
			chapter.chapterId = chapter.serialId;
			chapter.orderNo = chapter.serialId;
			chapter.title = String.valueOf(((ArrayList<?>) titles).get(i));
			chapters.add(chapter);
		}
		if (first == 1) {
			cache.deleteBook(book.bookId, false);
			cache.createHeaderFile(book);
		}
		cache.saveChapters(book.bookId, 0, book.bookName, chapters, first == 1, 0, null, null, null);
		context().getBookStore().saveChapterList(book.bookId, chapters, first > 1, false);
		book.serialNum = first + n - 1;
		book.chapterCount = book.serialNum;
		book.lastSerialId = book.serialNum;
		updateBook(book);
		for (int i = 0; i < n; i++) {
			ChapterContent content = new ChapterContent();
			content.bookId = book.bookId;
			content.bookName = book.bookName;
			content.serialId = first + i;
			content.title = chapters.get(i).title;
			content.content = String.valueOf(((ArrayList<?>) texts).get(i));
			cache.saveChapterContent(book.bookId, content, true, new SaveCallback() {
				@Override
				public void onContentSaved(SaveResult result) {
					if (--left[0] == 0) {
						requestingMap.remove(book.bookId);
						notifyBookChanged(book, EVENT_BOOK);
					}
				}
			});
		}
	}

	/** Asks the server for a book's data (the novel servant has none beyond the shelf's). */
	public void requestBookInfo(String bookId, int cpId, int from) {
	}

	/** Notes when a shelf book was opened. */
	public void reportBookOpened(String bookId) {
		NovelBookInfo stored = queryBook(bookId, null, false, false, false);
		if (stored != null && stored.novelType == 0) {
			stored.readTime = System.currentTimeMillis();
			updateBook(stored);
		}
	}

	/** The coupon page of a book; none without the coupon service. */
	public QuanInfo getQuanInfo(String bookId) {
		return null;
	}

	/** Stores the book and tells the listeners. */
	public void updateBookInfo(NovelBookInfo book) {
		updateBook(book);
		notifyBookChanged(book, EVENT_BOOK);
	}

	public void removeBooks(ArrayList<NovelBookInfo> books, int from) {
		for (NovelBookInfo b : books) {
			deleteBook(b.bookId, false);
			synchronized (this) {
				chapterLists.remove(b.bookId);
			}
		}
	}

	/** Takes the server's data of a user's book (its title) into the stored book. */
	public void syncBookInfo(NovelBookInfo book, UserBookInfo info, long serverTime, int flags) {
		if (info.book != null && info.book.title != null && info.book.title.length() > 0)
			book.title = info.book.title;
		book.infoTime = serverTime;
		if (getBookInfo(book, 2, 0) != null)
			updateBook(book);
	}

	/** Asks the server for the book's data (type 11, novel/getInfoData). */
	public void refreshBookInfo(NovelBookInfo book, int cmd) {
		request(new NovelCallbackResult(11, cmd, book.bookId), "getInfoData");
	}

	/** Asks the server whether the EPUB was bought (type 46, novel/getCpBookPayInfo). */
	public void requestPayInfo(String bookId, int cmd) {
		request(new NovelCallbackResult(46, cmd, bookId), "getCpBookPayInfo");
	}
}
