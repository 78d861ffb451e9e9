/*
 * Serves the bookmark table to other components. Query, insert and delete, and any update on other
 * URIs, pass straight through to the table. An update on BATCH_MERGE_URI instead deserializes a
 * list of BookmarkOperation and applies it inside one transaction. The batch's answer is the count
 * of clear and insert steps applied, and 0 when anything threw.
 */
package com.tencent.mtt.browser.bookmark.engine;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.tencent.mtt.browser.db.BrowserDatabase;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * The bookmark provider: BOOKMARK_URI reads the device's bookmarks; an update of BATCH_MERGE_URI
 * with "batch_operation_key" (a serialized list of BookmarkOperation) applies the list in one
 * transaction and answers how many operations were applied (0 when it failed).
 */
public class BookmarkProvider extends ContentProvider
{
	@Override
	public boolean onCreate() {
		return true;
	}

	SQLiteDatabase db() {
		// The database is obtained on each call rather than in onCreate.
		return BrowserDatabase.open();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db().query(BookmarkManager.TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/bookmark";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db().insert(BookmarkManager.TABLE, null, values);
		// The id comes from SQLiteDatabase.insert, so a failed insert yields a URI ending in -1.
		return Uri.withAppendedPath(BookmarkUris.BOOKMARK_URI, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db().delete(BookmarkManager.TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (!BookmarkUris.BATCH_MERGE_URI.equals(uri))
			return db().update(BookmarkManager.TABLE, values, selection, selectionArgs);
		// With no value under the key, getAsByteArray gives null, read gives null, and the update
		// answers 0.
		List<BookmarkOperation> ops = read(values.getAsByteArray("batch_operation_key"));
		if (ops == null)
			return 0;
		SQLiteDatabase db = db();
		int count = 0;
		db.beginTransaction();
		try {
			for (BookmarkOperation op : ops) {
				if (op.operation == BookmarkOperation.OP_CLEAR) {
					// Clearing removes every row, local bookmarks included, so clear steps must
					// come before the inserts they make room for.
					db.delete(BookmarkManager.TABLE, null, null);
				} else if (op.operation == BookmarkOperation.OP_INSERT) {
					ContentValues v = new ContentValues();
					// The server id doubles as uuid and server_id, and every row lands directly
					// under the root.
					v.put("uuid", op.serverId);
					v.put("parent_uuid", BookmarkItem.ROOT_UUID);
					v.put("title", op.name);
					v.put("url", op.url);
					v.put("icon", op.icon);
					v.put("order_index", op.order);
					v.put("folder", op.type == 1 ? 1 : 0);
					v.put("server_id", op.serverId);
					v.put("created", op.createTime);
					db.insert(BookmarkManager.TABLE, null, v);
				} else {
					// Unknown operations are skipped and not counted: operations 3, 6, 6 and 9
					// give 3.
					continue;
				}
				count++;
			}
			db.setTransactionSuccessful();
		} catch (RuntimeException e) {
			// Any runtime failure, including a list element of the wrong class, rolls back the
			// whole batch and reports 0.
			count = 0;
		} finally {
			db.endTransaction();
		}
		return count;
	}

	@SuppressWarnings("unchecked")
	static List<BookmarkOperation> read(byte[] data) {
		if (data == null)
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			return (List<BookmarkOperation>) in.readObject();
		} catch (Exception e) {
			return null;
		}
	}
}
