/*
 * Stores this device's bookmarks in one table through a singleton, and also holds the server's PC,
 * pad and app lists. addBookmark, updateBookmark and deleteBookmark are synchronized. Each one
 * checks its input, writes the row, queues an action in ActionManager and notifies BOOKMARK_URI
 * observers unless notification is switched off. The server lists are replaced by calling
 * clearTable and then insertBookmarks. ActionManager expects getActions, then either
 * onUploadSuccess or onUploadFail, for each upload.
 */
package com.tencent.mtt.browser.bookmark.engine;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.db.BrowserDatabase;

import MTT.BMActionU;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmarks of this device (table mtt_bookmarks: bookmarks and folders under uuid 0, the
 * root) and the copies of the PC, pad and app bookmark lists the server sends. Every local
 * change is also queued as an action for the next upload.
 */
public class BookmarkManager
{
	public static final String TABLE = BrowserDatabase.TABLE_BOOKMARK;
	public static final int ACTION_ADD = 0;
	public static final int ACTION_DELETE = 1;
	public static final int ACTION_MODIFY = 2;

	private static BookmarkManager sInstance;
	private final ActionManager actionManager = new ActionManager();
	/**
	 * When false, changes are still written and queued, but no observer is told.
	 */
	private boolean notifyChangeEnabled = true;

	public static synchronized BookmarkManager getInstance() {
		if (sInstance == null)
			sInstance = new BookmarkManager();
		return sInstance;
	}

	SQLiteDatabase db() {
		return BrowserDatabase.open();
	}

	public ActionManager getActionManager() {
		return actionManager;
	}

	public void setNotifyChangeEnabled(boolean enabled) {
		notifyChangeEnabled = enabled;
	}

	void notifyChange() {
		if (notifyChangeEnabled && AppContext.getContext() != null)
			AppContext.getContext().getContentResolver().notifyChange(BookmarkUris.BOOKMARK_URI, null);
	}

	/**
	 * Expects the cursor on a valid row holding every named column; a missing column throws.
	 */
	static BookmarkItem fromCursor(Cursor c) {
		BookmarkItem item = new BookmarkItem(c.getString(c.getColumnIndexOrThrow("title")), c.getString(c.getColumnIndexOrThrow("url")));
		item.id = c.getInt(c.getColumnIndexOrThrow("id"));
		item.uuid = c.getInt(c.getColumnIndexOrThrow("uuid"));
		item.parentId = c.getInt(c.getColumnIndexOrThrow("parent_uuid"));
		item.folderType = c.getInt(c.getColumnIndexOrThrow("folder"));
		item.index = c.getInt(c.getColumnIndexOrThrow("order_index"));
		item.time = c.getLong(c.getColumnIndexOrThrow("created"));
		item.inFastLink = c.getInt(c.getColumnIndexOrThrow("in_fastlink")) != 0;
		int serverIdCol = c.getColumnIndexOrThrow("server_id");
		// A null or 0 server_id falls back to the uuid: uuid 7 with a null server_id gives syncId
		// "7".
		item.syncId = c.isNull(serverIdCol) || c.getInt(serverIdCol) == 0 ? String.valueOf(item.uuid) : String.valueOf(c.getInt(serverIdCol));
		return item;
	}

	/**
	 * Leaves out uuid, created and id, which callers add when needed; modified is always the
	 * current time.
	 */
	static ContentValues values(BookmarkItem item) {
		ContentValues v = new ContentValues();
		v.put("title", item.title);
		v.put("url", item.url);
		v.put("parent_uuid", item.parentId);
		v.put("folder", item.folderType);
		v.put("order_index", item.index);
		v.put("in_fastlink", item.inFastLink ? 1 : 0);
		v.put("modified", System.currentTimeMillis());
		return v;
	}

	List<BookmarkItem> query(String where, String[] args) {
		List<BookmarkItem> list = new ArrayList<BookmarkItem>();
		// Sorting by folder, then order_index, then id gives each folder's contents in display
		// order.
		Cursor c = db().query(TABLE, null, where, args, null, null, "parent_uuid ASC, order_index ASC, id ASC");
		try {
			while (c.moveToNext())
				list.add(fromCursor(c));
		} finally {
			c.close();
		}
		return list;
	}

	// ---------- this device's bookmarks ----------

	/**
	 * Adds the bookmark (or folder) at the end of its folder; it gets a new uuid. Returns false for
	 * a bookmark without url, or a url already in that folder.
	 */
	public synchronized boolean addBookmark(BookmarkItem item) {
		// A folder needs only a title, while a bookmark needs a title and a url.
		if (item == null || (!item.isFolder() && TextUtils.isEmpty(item.url)) || TextUtils.isEmpty(item.title))
			return false;
		// Duplicates are an exact url match within the same folder; the same url in another folder
		// is allowed.
		if (!item.isFolder() && findBookmark(item.url, item.parentId) != null)
			return false;
		// The uuid is the table's largest uuid plus one: with uuids 1 and 4 the new one is 5.
		item.uuid = nextValue("uuid");
		// The item goes after the folder's highest order_index, or at 0 in an empty folder.
		item.index = nextIndexInFolder(item.parentId);
		item.time = System.currentTimeMillis();
		ContentValues v = values(item);
		v.put("uuid", item.uuid);
		v.put("created", item.time);
		item.id = (int) db().insert(TABLE, null, v);
		// SQLiteDatabase.insert returns -1 on failure; nothing is queued or notified then.
		if (item.id == -1)
			return false;
		actionManager.add(ACTION_ADD, item, null);
		notifyChange();
		return true;
	}

	/** Stores the title, url, folder and fast-link mark of the bookmark with item's uuid. */
	public synchronized boolean updateBookmark(BookmarkItem item) {
		BookmarkItem old = getBookmarkByUuid(item.uuid);
		if (old == null || (!item.isFolder() && TextUtils.isEmpty(item.url)) || TextUtils.isEmpty(item.title))
			return false;
		ContentValues v = values(item);
		// Moving to another folder appends the item there. Within the same folder the stored
		// order_index is kept, and item.index is ignored.
		if (old.parentId != item.parentId)
			v.put("order_index", item.index = nextIndexInFolder(item.parentId));
		else
			v.remove("order_index");
		db().update(TABLE, v, "uuid=?", new String[] { String.valueOf(item.uuid) });
		// Both the new and old states go into the action, so the server can tell what changed.
		actionManager.add(ACTION_MODIFY, item, old);
		notifyChange();
		return true;
	}

	/** Deletes the bookmark, or the folder with everything under it. */
	public synchronized boolean deleteBookmark(BookmarkItem item) {
		BookmarkItem old = item == null ? null : getBookmarkByUuid(item.uuid);
		if (old == null)
			return false;
		// Children are deleted first, recursively. Each child queues its own delete action and
		// notification before the folder row goes.
		if (old.isFolder())
			for (BookmarkItem child : getBookmarksInFolder(old.uuid))
				deleteBookmark(child);
		db().delete(TABLE, "uuid=?", new String[] { String.valueOf(old.uuid) });
		actionManager.add(ACTION_DELETE, old, null);
		notifyChange();
		return true;
	}

	public BookmarkItem getBookmarkByUuid(int uuid) {
		List<BookmarkItem> list = query("uuid=?", new String[] { String.valueOf(uuid) });
		// The first matching row, or null when none matches.
		return list.isEmpty() ? null : list.get(0);
	}

	public BookmarkItem findBookmark(String url, int parentId) {
		List<BookmarkItem> list = query("url=? AND parent_uuid=? AND folder=0", new String[] { url, String.valueOf(parentId) });
		return list.isEmpty() ? null : list.get(0);
	}

	public List<BookmarkItem> getBookmarksInFolder(int parentId) {
		return query("parent_uuid=?", new String[] { String.valueOf(parentId) });
	}

	/** Every bookmark and folder of this device. */
	public List<BookmarkItem> getAllBookmarks() {
		return query(null, null);
	}

	public List<BookmarkItem> getMobileBookmarks() {
		return getAllBookmarks();
	}

	public int getBookmarkCount() {
		return count(TABLE);
	}

	private int nextIndexInFolder(int parentId) {
		Cursor c = db().rawQuery("SELECT MAX(order_index) FROM " + TABLE + " WHERE parent_uuid=?", new String[] { String.valueOf(parentId) });
		try {
			// MAX over an empty folder is NULL, which gives 0.
			return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) + 1 : 0;
		} finally {
			c.close();
		}
	}

	int nextValue(String column) {
		Cursor c = db().rawQuery("SELECT MAX(" + column + ") FROM " + TABLE, null);
		try {
			// On an empty table MAX is NULL, which getInt reads as 0, so the result is 1.
			return (c.moveToFirst() ? c.getInt(0) : 0) + 1;
		} finally {
			c.close();
		}
	}

	int count(String table) {
		Cursor c = db().rawQuery("SELECT COUNT(*) FROM " + table, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	// ---------- the server's lists ----------

	public void clearTable(String table) {
		// Removes every row without queuing actions or notifying observers.
		db().delete(table, null, null);
	}

	public void clearAppTable(String table) {
		clearTable(table);
	}

	/** Inserts the rows in one transaction. */
	public void insertBookmarks(String table, List<ContentValues> values, boolean notify) {
		if (values == null)
			return;
		SQLiteDatabase db = db();
		// Everything is committed together. A row SQLiteDatabase.insert rejects returns -1 without
		// throwing, so it is simply skipped.
		db.beginTransaction();
		try {
			for (ContentValues v : values)
				db.insert(table, null, v);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Observers are told only after the commit, and only when asked.
		if (notify)
			notifyChange();
	}

	public void insertAppBookmarks(String table, List<ContentValues> values, boolean notify) {
		insertBookmarks(table, values, notify);
	}

	/** The local changes not yet uploaded, as server actions. */
	public static class ActionManager
	{
		/**
		 * actions holds every change not yet confirmed; uploading is the snapshot handed to the
		 * current upload.
		 */
		final ArrayList<BMActionU> actions = new ArrayList<BMActionU>();
		final ArrayList<BMActionU> uploading = new ArrayList<BMActionU>();

		synchronized void add(int type, BookmarkItem item, BookmarkItem old) {
			BMActionU action = new BMActionU();
			action.actionType = type;
			// Order 1 maps local index 0 to server order 1.
			action.bookmark = BookmarkConverter.toBookMarkU(item, 1);
			action.oldBookmark = old == null ? null : BookmarkConverter.toBookMarkU(old, 1);
			actions.add(action);
		}

		/** The queued actions; they count as being uploaded until success or failure is told. */
		public synchronized ArrayList<BMActionU> getActions() {
			// A new call replaces any earlier snapshot. The caller gets its own copy of the list.
			uploading.clear();
			uploading.addAll(actions);
			return new ArrayList<BMActionU>(uploading);
		}

		public synchronized void onUploadSuccess() {
			// Actions queued during the upload were not in the snapshot, so they stay for the next
			// one.
			actions.removeAll(uploading);
			uploading.clear();
		}

		public synchronized void onUploadFail() {
			// The snapshot is dropped and the actions remain, so the next getActions sends them
			// again.
			uploading.clear();
		}
	}
}
