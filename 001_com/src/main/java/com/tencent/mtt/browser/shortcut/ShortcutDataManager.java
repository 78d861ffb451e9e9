/*
 * Keeps one row per app id in the shortcut table of the browser database. Every access goes
 * through open(), which syncs the table with SCHEMA once per process before returning the
 * database. getShortcut maps the first matching row to a ShortcutBean, and saveShortcut updates by
 * app id, inserting only when nothing was updated.
 */
package com.tencent.mtt.browser.shortcut;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.browser.db.BrowserDatabase;
import com.tencent.mtt.browser.db.pub.ShortcutBean;

/**
 * The records of the desktop shortcuts installed for app ids, in the browser database, one per
 * app id.
 */
public class ShortcutDataManager
{
	static final String TABLE = "shortcut";
	/**
	 * The table name first, then pairs of column name and value type.
	 */
	static final Object[] SCHEMA = { TABLE, "app_id", String.class, "title", String.class, "url", String.class,
			"create_where", Integer.class, "cmd_id", Integer.class };
	/**
	 * Shared by all instances and guarded by the class lock. It is set only after syncTable
	 * returns, so a sync that throws is tried again on the next open.
	 */
	private static boolean tableReady = false;

	SQLiteDatabase open()
	{
		SQLiteDatabase db = BrowserDatabase.open();
		synchronized (ShortcutDataManager.class)
		{
			if (!tableReady)
			{
				BrowserDatabase.syncTable(db, SCHEMA);
				tableReady = true;
			}
		}
		return db;
	}

	/** The record for the app id, or null. */
	public ShortcutBean getShortcut(String appId)
	{
		Cursor c = null;
		try
		{
			// A null app id is bound as the empty string, because selection arguments are strings.
			c = open().query(TABLE, null, "app_id = ?", new String[] { appId == null ? "" : appId }, null, null, null);
			// No matching row gives null; when several match, only the first is read.
			if (!c.moveToFirst())
				return null;
			ShortcutBean b = new ShortcutBean();
			b.id = c.getInt(c.getColumnIndexOrThrow("id"));
			b.appId = c.getString(c.getColumnIndexOrThrow("app_id"));
			b.title = c.getString(c.getColumnIndexOrThrow("title"));
			b.url = c.getString(c.getColumnIndexOrThrow("url"));
			b.createWhere = c.getInt(c.getColumnIndexOrThrow("create_where"));
			b.cmdId = c.getInt(c.getColumnIndexOrThrow("cmd_id"));
			return b;
		}
		finally
		{
			// Closes the cursor on every path, including the early null return and the exception
			// thrown for a missing column.
			if (c != null)
				c.close();
		}
	}

	/** Stores the record, replacing the one of the same app id. */
	public void saveShortcut(ShortcutBean b)
	{
		ContentValues v = new ContentValues();
		v.put("app_id", b.appId);
		v.put("title", b.title);
		v.put("url", b.url);
		// Absent values are stored as defaults: create_where 0 and cmd_id -1.
		v.put("create_where", b.createWhere == null ? 0 : b.createWhere);
		v.put("cmd_id", b.cmdId == null ? -1 : b.cmdId);
		SQLiteDatabase db = open();
		// An update that changed no rows means there is no record for this app id yet, so a new
		// one is inserted instead.
		if (db.update(TABLE, v, "app_id = ?", new String[] { b.appId == null ? "" : b.appId }) == 0)
			db.insert(TABLE, null, v);
	}
}
