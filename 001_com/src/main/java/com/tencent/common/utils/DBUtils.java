package com.tencent.common.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Small SQLite helpers. */
public class DBUtils {

	public static boolean existTable(SQLiteDatabase db, String table) {
		if (db == null || table == null) {
			return false;
		}
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { table });
			return c.moveToFirst();
		} catch (Exception e) {
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** Deletes all rows of the table; returns the count, or -1 when it fails. */
	public static int clearTable(SQLiteDatabase db, String table) {
		try {
			return db.delete(table, null, null);
		} catch (Exception e) {
			return -1;
		}
	}

	public static SQLiteDatabase openDatabase(String path) {
		try {
			return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			return null;
		}
	}
}
