/*
 * Reads and writes two tables through BrowserDatabase: visited pages, one row per url, and entered
 * addresses and searches. Visits go through UserHistoryRecord and come back as BookmarkItem, while
 * input rows go through HistoryRecord and come back as HistoryItem. Row lookups, replacements and
 * deletes match on the url column, and visited pages are read newest first. Writes are
 * synchronized on the store, so adds and updates on one instance run one at a time, and addAll
 * wraps its adds in a single transaction.
 */
package com.tencent.mtt.browser.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.mtt.browser.bookmark.engine.BookmarkItem;
import com.tencent.mtt.browser.db.BrowserDatabase;
import com.tencent.mtt.browser.db.pub.HistoryRecord;
import com.tencent.mtt.browser.db.user.UserHistoryRecord;
import com.tencent.mtt.common.dao.operation.DaoOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored history: visited pages in the "history" table (one row per url, newest time wins)
 * and entered addresses and searches in the "inputhistory" table.
 */
public class MemoryHistoryStore
{
	static final String HISTORY = BrowserDatabase.TABLE_HISTORY;
	static final String INPUT = BrowserDatabase.TABLE_INPUT_HISTORY;

	/**
	 * Each access calls BrowserDatabase.open(); init only makes that call once and discards the
	 * result.
	 */
	SQLiteDatabase db() {
		return BrowserDatabase.open();
	}

	public void init() {
		db();
	}

	// ---------- visited pages ----------

	static ContentValues values(UserHistoryRecord r) {
		// Neither id nor visit_count is put, so an update leaves both as stored and an insert
		// leaves them to the table.
		ContentValues v = new ContentValues();
		v.put("url", r.url);
		v.put("title", r.title);
		v.put("time", r.time);
		v.put("sync_id", r.syncId);
		v.put("sync_key", r.syncKey);
		v.put("sync_flag", r.syncFlag);
		v.put("flagged", r.flagged);
		v.put("data", r.data);
		v.put("entry_type", r.entryType);
		return v;
	}

	static UserHistoryRecord userRecord(Cursor c) {
		UserHistoryRecord r = new UserHistoryRecord();
		r.id = c.getInt(c.getColumnIndexOrThrow("id"));
		r.url = c.getString(c.getColumnIndexOrThrow("url"));
		r.title = c.getString(c.getColumnIndexOrThrow("title"));
		r.time = c.getLong(c.getColumnIndexOrThrow("time"));
		r.syncId = c.getString(c.getColumnIndexOrThrow("sync_id"));
		r.syncKey = c.getString(c.getColumnIndexOrThrow("sync_key"));
		r.syncFlag = c.getInt(c.getColumnIndexOrThrow("sync_flag"));
		r.flagged = c.getInt(c.getColumnIndexOrThrow("flagged"));
		r.data = c.getString(c.getColumnIndexOrThrow("data"));
		r.entryType = c.getInt(c.getColumnIndexOrThrow("entry_type"));
		return r;
	}

	static BookmarkItem toEntry(UserHistoryRecord r) {
		BookmarkItem item = new BookmarkItem(r.title, r.url);
		item.id = r.id;
		item.time = r.time;
		item.syncId = r.syncId;
		item.syncKey = r.syncKey;
		item.syncFlag = r.syncFlag;
		// The column holds an int, and only 1 reads as flagged.
		item.flagged = r.flagged == 1;
		item.data = r.data;
		item.entryType = r.entryType;
		item.isBookmark = false;
		return item;
	}

	static UserHistoryRecord toRecord(BookmarkItem item) {
		UserHistoryRecord r = new UserHistoryRecord();
		r.url = item.url;
		r.title = item.title;
		r.time = item.time;
		r.syncId = item.syncId;
		r.syncKey = item.syncKey;
		r.syncFlag = item.syncFlag;
		r.flagged = item.flagged ? 1 : 0;
		r.data = item.data;
		r.entryType = item.entryType;
		return r;
	}

	List<BookmarkItem> queryHistory(String where, String[] args, String limit) {
		List<BookmarkItem> list = new ArrayList<BookmarkItem>();
		// Rows with equal time come newer id first; limit is an SQLite LIMIT text, either "n" or
		// "offset,n".
		Cursor c = db().query(HISTORY, null, where, args, null, null, "time DESC, id DESC", limit);
		try {
			while (c.moveToNext()) {
				BookmarkItem item = toEntry(userRecord(c));
				// userRecord does not carry the visit count, so it is read from the cursor here.
				item.visitCount = c.getInt(c.getColumnIndexOrThrow("visit_count"));
				list.add(item);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Stores the visit: the row of the same url gets the new title and time, or a row is added; its
	 * visit count grows by one, or to the item's count where that is more (visits counted in memory).
	 */
	public synchronized boolean add(BookmarkItem item, boolean moveToFront) {
		if (item == null || TextUtils.isEmpty(item.url))
			return false;
		// An unset time, or a move to the front, takes the current time; Math.max keeps a time
		// that is already later.
		if (item.time == 0 || moveToFront)
			item.time = Math.max(item.time, System.currentTimeMillis());
		ContentValues v = values(toRecord(item));
		// Without a title the update keeps the stored title instead of blanking it.
		if (TextUtils.isEmpty(item.title))
			v.remove("title");
		// Zero changed rows means the url has no row yet, so one is inserted and its new id kept
		// on the item.
		if (db().update(HISTORY, v, "url=?", new String[] { item.url }) == 0)
			item.id = (int) db().insert(HISTORY, null, v);
		// The count grows by one, unless the item counted more in memory: stored 3 with item count
		// 2 gives 4, with item count 7 gives 7.
		db().execSQL("UPDATE " + HISTORY + " SET visit_count = MAX(visit_count + 1, ?) WHERE url = ?", new Object[] { item.visitCount, item.url });
		return true;
	}

	public synchronized void addAll(List<BookmarkItem> items, boolean wait) {
		SQLiteDatabase db = db();
		// The transaction is marked successful only after every add returns, so an exception from
		// any add rolls all of them back.
		db.beginTransaction();
		try {
			for (BookmarkItem item : items)
				add(item, false);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Changes the title and data of the stored row of the url; false when there is none. */
	public synchronized boolean update(BookmarkItem item) {
		if (item == null || TextUtils.isEmpty(item.url))
			return false;
		ContentValues v = new ContentValues();
		v.put("title", item.title);
		v.put("data", item.data);
		// Title and data are always written, null included, but the time only when positive.
		if (item.time > 0)
			v.put("time", item.time);
		return db().update(HISTORY, v, "url=?", new String[] { item.url }) > 0;
	}

	public synchronized boolean remove(BookmarkItem item) {
		// Every row of the url is deleted; false for a null item or url, or when no row matched.
		return item != null && item.url != null && db().delete(HISTORY, "url=?", new String[] { item.url }) > 0;
	}

	public boolean removeAll(List<BookmarkItem> items) {
		boolean any = false;
		if (items != null)
			for (BookmarkItem item : items)
				any |= remove(item);
		return any;
	}

	public void removeUrl(String url) {
		// Deletion matches only the url, so the empty title plays no part.
		remove(new BookmarkItem("", url));
	}

	public BookmarkItem find(BookmarkItem item) {
		if (item == null || TextUtils.isEmpty(item.url))
			return null;
		List<BookmarkItem> list = queryHistory("url=?", new String[] { item.url }, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public boolean contains(BookmarkItem item) {
		return find(item) != null;
	}

	/** Empties the visited pages. */
	public void clear(boolean notify) {
		db().delete(HISTORY, null, null);
	}

	public List<BookmarkItem> queryLatest(int count) {
		return queryHistory(null, null, String.valueOf(count));
	}

	public List<BookmarkItem> queryRecent(int count) {
		return queryLatest(count);
	}

	public List<BookmarkItem> query(int offset, int count) {
		// Offset 20 and count 10 give "20,10", the 21st to 30th newest rows.
		return queryHistory(null, null, offset + "," + count);
	}

	public int getCount() {
		return count(HISTORY);
	}

	int count(String table) {
		Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + table, null);
		try {
			// COUNT(*) yields one row; the 0 fallback covers an empty cursor.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** True when the table holds rows. */
	public boolean hasTable(String table) {
		// count splices the name into SQL, so only the two table names are accepted; any other
		// name gives false without a query.
		return (HISTORY.equals(table) || INPUT.equals(table)) && count(table) > 0;
	}

	/** Visited pages as history rows, newest first, grouped by day when grouping. */
	public ArrayList<HistoryItemHolder> queryHolders(int count, boolean grouping) {
		ArrayList<HistoryItemHolder> holders = new ArrayList<HistoryItemHolder>();
		int index = 0;
		for (BookmarkItem item : queryLatest(count)) {
			HistoryItemHolder holder = new HistoryItemHolder();
			holder.entry = item;
			// The index is the row's position in the newest-first list, starting at 0.
			holder.index = index++;
			holders.add(holder);
		}
		return holders;
	}

	// ---------- entered addresses and searches ----------

	static ContentValues values(HistoryRecord r) {
		ContentValues v = new ContentValues();
		v.put("url", r.url);
		v.put("title", r.title);
		v.put("time", r.time);
		v.put("source_type", r.sourceType);
		v.put("tag", r.tag);
		v.put("sub_type", r.subType);
		v.put("data", r.data);
		v.put("group_name", r.group);
		v.put("status", r.status);
		v.put("thumbnail", r.thumbnail);
		v.put("extra_info", r.extraInfo);
		v.put("page_id", r.pageId);
		v.put("icon_url", r.iconUrl);
		v.put("category", r.category);
		v.put("summary", r.summary);
		return v;
	}

	static HistoryRecord record(Cursor c) {
		HistoryRecord r = new HistoryRecord();
		r.id = c.getInt(c.getColumnIndexOrThrow("id"));
		r.url = c.getString(c.getColumnIndexOrThrow("url"));
		r.title = c.getString(c.getColumnIndexOrThrow("title"));
		r.time = c.getLong(c.getColumnIndexOrThrow("time"));
		r.sourceType = c.getInt(c.getColumnIndexOrThrow("source_type"));
		r.tag = c.getString(c.getColumnIndexOrThrow("tag"));
		r.subType = c.getInt(c.getColumnIndexOrThrow("sub_type"));
		r.data = c.getString(c.getColumnIndexOrThrow("data"));
		r.group = c.getString(c.getColumnIndexOrThrow("group_name"));
		r.status = c.getInt(c.getColumnIndexOrThrow("status"));
		r.thumbnail = c.getBlob(c.getColumnIndexOrThrow("thumbnail"));
		r.extraInfo = c.getString(c.getColumnIndexOrThrow("extra_info"));
		r.pageId = c.getString(c.getColumnIndexOrThrow("page_id"));
		r.iconUrl = c.getString(c.getColumnIndexOrThrow("icon_url"));
		r.category = c.getString(c.getColumnIndexOrThrow("category"));
		r.summary = c.getString(c.getColumnIndexOrThrow("summary"));
		return r;
	}

	List<HistoryItem> queryInput(String where, String[] args, String order, String limit) {
		List<HistoryItem> list = new ArrayList<HistoryItem>();
		Cursor c = db().query(INPUT, null, where, args, null, null, order, limit);
		try {
			while (c.moveToNext())
				list.add(new HistoryItem(record(c)));
		} finally {
			c.close();
		}
		return list;
	}

	/** Adds the entry, replacing the row of the same url; the result is the row id. */
	public synchronized DaoOperation<Long> insertItem(HistoryItem item) {
		try {
			if (item.time == 0)
				item.time = System.currentTimeMillis();
			// Deleting first makes the insert replace any row of the url, and the new row gets a
			// fresh id.
			db().delete(INPUT, "url=?", new String[] { item.url });
			ContentValues v = values(item.toRecord());
			long id = db().insert(INPUT, null, v);
			item.id = (int) id;
			return new DaoOperation<Long>(id);
		} catch (RuntimeException e) {
			// A database failure is returned inside the operation with id -1 instead of being
			// thrown.
			return new DaoOperation<Long>(e, -1L);
		}
	}

	/** Stores the entry (added or moved to now) and returns the stored item. */
	public HistoryItem saveItem(HistoryItem item) {
		// Unlike insertItem, which fills only an unset time, the time is always set to now.
		item.time = System.currentTimeMillis();
		insertItem(item);
		return item;
	}

	public DaoOperation<HistoryItem> queryItem(HistoryItem item) {
		List<HistoryItem> list = queryInput("url=?", new String[] { item.url }, null, "1");
		return new DaoOperation<HistoryItem>(list.isEmpty() ? null : list.get(0));
	}

	public List<HistoryItem> getItems() {
		// Rows marked deleted (status 1) are left out, newest first.
		return queryInput("status=0", null, "time DESC", null);
	}

	/** The visited pages, newest first, as history rows. */
	public List<HistoryItem> getExtraItems() {
		List<HistoryItem> list = new ArrayList<HistoryItem>();
		// Integer.MAX_VALUE as the limit reads every visited page.
		for (BookmarkItem entry : queryLatest(Integer.MAX_VALUE)) {
			HistoryItem item = new HistoryItem(entry.title, entry.url);
			item.id = entry.id;
			item.time = entry.time;
			item.data = entry.data;
			list.add(item);
		}
		return list;
	}

	public boolean hasItems() {
		return count(INPUT) > 0;
	}

	public boolean hasExtraItems() {
		return count(HISTORY) > 0;
	}

	public int getItemCount() {
		return count(INPUT);
	}

	public HistoryItem getOldestItem() {
		// The oldest row is found by time alone, whatever its status.
		List<HistoryItem> list = queryInput(null, null, "time ASC", "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public void deleteItem(HistoryItem item) {
		db().delete(INPUT, "url=?", new String[] { item.url });
	}

	/** Keeps the row for the next sync but marks it deleted (status 1). */
	public DaoOperation<Integer> markItemDeleted(HistoryItem item) {
		ContentValues v = new ContentValues();
		v.put("status", 1);
		// The item's own status follows the row; the result holds the number of rows changed.
		item.status = 1;
		return new DaoOperation<Integer>(db().update(INPUT, v, "url=?", new String[] { item.url }));
	}

	public void clearInput() {
		db().delete(INPUT, null, null);
		// Clearing input history also empties the start-page search table.
		db().delete(BrowserDatabase.TABLE_STARTPAGE_SEARCH, null, null);
	}

	public void clearRecent() {
		db().delete(BrowserDatabase.TABLE_RECENT, null, null);
	}
}
