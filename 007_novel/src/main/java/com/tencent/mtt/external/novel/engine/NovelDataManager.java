package com.tencent.mtt.external.novel.engine;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.base.data.NovelDataEvent;
import com.tencent.mtt.external.novel.base.data.NovelDataListener;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.external.novel.outhost.NovelInterfaceImpl;

import java.util.ArrayList;
import java.util.HashSet;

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
}
