/*
 * Converts the server's bookmark lists (BookMarkU) into database rows or BookmarkItem objects, and
 * converts a local item back into a BookMarkU for the upload queue. After a server merge,
 * refreshAfterMerge renumbers order_index within each folder and then the root, and
 * cleanupAfterMerge deletes the rows left marked deleted. Both merge helpers work through the
 * BookmarkManager singleton's database.
 */
package com.tencent.mtt.browser.bookmark.engine;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import MTT.BookMarkU;

import java.util.ArrayList;

/** Turns server bookmarks (BookMarkU, type 1 = folder) into rows and items, and back. */
public class BookmarkConverter
{
	/** Rows for the pc, pad or app bookmark table. */
	public static ArrayList<ContentValues> toContentValues(ArrayList<BookMarkU> list) {
		ArrayList<ContentValues> values = new ArrayList<ContentValues>();
		if (list != null)
			for (BookMarkU b : list) {
				if (b == null)
					continue;
				ContentValues v = new ContentValues();
				v.put("title", b.name);
				v.put("url", b.url);
				// Only type 1 becomes a folder; any other type is stored as a plain bookmark.
				v.put("folder", b.type == 1 ? 1 : 0);
				v.put("order_index", b.order);
				v.put("server_id", b.id);
				values.add(v);
			}
		return values;
	}

	public static ArrayList<BookmarkItem> toBookmarkItems(ArrayList<BookMarkU> list) {
		ArrayList<BookmarkItem> items = new ArrayList<BookmarkItem>();
		if (list != null)
			for (BookMarkU b : list) {
				if (b == null)
					continue;
				BookmarkItem item = new BookmarkItem(b.name, b.url);
				item.folderType = b.type == 1 ? BookmarkItem.FOLDER_TYPE_FOLDER : BookmarkItem.FOLDER_TYPE_NONE;
				// Server order appears one higher than the local index: order 3 gives index 2.
				// toBookMarkU, called with order 1, adds the 1 back, so index 2 returns to order
				// 3.
				item.index = b.order - 1;
				item.syncId = String.valueOf(b.id);
				items.add(item);
			}
		return items;
	}

	public static BookMarkU toBookMarkU(BookmarkItem item, int order) {
		BookMarkU b = new BookMarkU();
		// With no syncId the local uuid is used. A numeric syncId such as "42" gives 42, and a
		// non-numeric one also falls back to the uuid.
		b.id = TextUtils.isEmpty(item.syncId) ? item.uuid : parse(item.syncId, item.uuid);
		b.name = item.title == null ? "" : item.title;
		b.url = item.url == null ? "" : item.url;
		b.order = item.index + order;
		b.type = item.isFolder() ? 1 : 0;
		return b;
	}

	/**
	 * Returns fallback when s is not a decimal int or is outside the int range.
	 */
	static int parse(String s, int fallback) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	/** After a merge the local folders are renumbered so that every row of a folder is in order. */
	public static void refreshAfterMerge(Context context) {
		BookmarkManager manager = BookmarkManager.getInstance();
		// Each folder row is renumbered first, then the root, which is uuid 0 and has no folder
		// row.
		for (BookmarkItem folder : manager.query("folder=1", null))
			renumber(manager, folder.uuid);
		renumber(manager, BookmarkItem.ROOT_UUID);
	}

	static void renumber(BookmarkManager manager, int parentId) {
		int i = 0;
		// Rows arrive sorted by order_index and then id, so relative order is kept and gaps close:
		// indexes 0, 2 and 5 become 0, 1 and 2.
		for (BookmarkItem item : manager.getBookmarksInFolder(parentId)) {
			ContentValues v = new ContentValues();
			v.put("order_index", i++);
			// Matches on the row id, not the uuid.
			manager.db().update(BookmarkManager.TABLE, v, "id=?", new String[] { String.valueOf(item.id) });
		}
	}

	/** Drops the rows the merge left marked deleted. */
	public static void cleanupAfterMerge(Context context) {
		BookmarkManager.getInstance().db().delete(BookmarkManager.TABLE, "deleted=1", null);
	}
}
