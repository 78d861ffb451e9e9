/*
 * SQLite helper for feeds.db, kept as one lazily made instance bound to the application context;
 * onCreate builds the table through FeedsItemBeanDao, and release closes the file and clears
 * FeedsDbManager so the next use reopens it.
 */
package com.tencent.mtt.browser.homepage.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The feeds database file, feeds.db, holding the feeds table.
 */
public class FeedsDatabase extends SQLiteOpenHelper {
	public static final String NAME = "feeds.db";
	public static final int VERSION = 1;

	private static FeedsDatabase sInstance = null;

	private FeedsDatabase(Context context) {
		super(context, NAME, null, VERSION);
	}

	public static synchronized FeedsDatabase getInstance(Context context) {
		if (sInstance == null)
			sInstance = new FeedsDatabase(context.getApplicationContext());
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		FeedsItemBeanDao.createTable(db);
	}

	/**
	 * An upgrade discards every stored card: the table is dropped and recreated, with no
	 * migration.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		FeedsItemBeanDao.dropTable(db);
		onCreate(db);
	}

	/**
	 * Closes the database; the next FeedsDbManager.getInstance opens it again.
	 */
	public static void release() {
		synchronized (FeedsDatabase.class) {
			if (sInstance != null) {
				sInstance.close();
				sInstance = null;
			}
		}
		// Without this, FeedsDbManager would keep handing out a DAO over the closed database.
		FeedsDbManager.reset();
	}
}
