package com.tencent.mtt.external.novel.engine;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.base.data.NovelDataEvent;
import com.tencent.mtt.external.novel.base.data.NovelDataListener;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.outhost.NovelInterfaceImpl;

import com.tencent.mtt.external.novel.base.MTT.QuanInfo;
import com.tencent.mtt.external.novel.base.cache.ReadActionReporter;
import com.tencent.mtt.external.novel.base.cache.ReadActionRepository;
import com.tencent.mtt.external.novel.base.core.NovelDatabase;
import com.tencent.mtt.external.novel.base.model.ChapterContent;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.model.ContentInfo;
import com.tencent.mtt.external.novel.inhost.base.BookInfo;
import com.tencent.mtt.browser.db.user.ReadActionBeanDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The novel module's shelf as its pages use it: the books of the shelf store, their changes told
 * to listeners on the main thread, and the shelf's sync with the cloud.
 */
public class NovelDataManager {
	/** Event type of a finished shelf sync. */
	public static final int EVENT_SHELF = 0;

	private static NovelDataManager sInstance;
	private final ArrayList<NovelDataListener> listeners = new ArrayList<NovelDataListener>();
	private final HashSet<Integer> syncing = new HashSet<Integer>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Books whose chapter list is being fetched. */
	public final Map<String, Boolean> requestingMap = new ConcurrentHashMap<String, Boolean>();
	private NovelReadActionDataManager readTracker;

	public static synchronized NovelDataManager getInstance() {
		if (sInstance == null)
			sInstance = new NovelDataManager();
		return sInstance;
	}

	NovelContext context() {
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
	 * Syncs a provider's shelf with the cloud. This build has no cloud shelf service, so the sync
	 * ends at once without data, and the shelf keeps its own books.
	 */
	public void startSync(int userCpId) {
		synchronized (this) {
			syncing.add(userCpId);
		}
		NovelDataEvent event = new NovelDataEvent(EVENT_SHELF);
		event.userCpId = userCpId;
		event.cpIds = new Integer[] { userCpId };
		event.success = false;
		synchronized (this) {
			syncing.remove(userCpId);
		}
		fire(event);
	}

	/** Sends the reading state of the shelf's books to the cloud (none here, see startSync). */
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
		notifyBookChanged(b, EVENT_SHELF);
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
	 * and with chapter id -1.
	 */
	public ChapterInfo getChapterInfo(String bookId, int serialId) {
		ChapterInfo found = ChapterInfo.findBySerialId(serialId, context().getCache().getChapters(bookId));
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
	 * Asks for chapters past the stored list. This build has no chapter service (see startSync),
	 * so the request ends at once and the shelf is told.
	 */
	public void requestChapters(BookInfo book, int from) {
		requestingMap.remove(book.bookId);
		NovelBookInfo stored = queryBook(book.bookId, null, false, false, false);
		if (stored != null)
			notifyBookChanged(stored, EVENT_SHELF);
	}

	/** Asks the server for a book's data (none here, see startSync). */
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
}
