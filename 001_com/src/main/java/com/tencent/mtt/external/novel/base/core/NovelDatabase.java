/*
 * Opens novel.db, schema version 1, through a single static helper created on first call from the
 * application context. onCreate and onUpgrade do nothing, because each store creates its own
 * tables.
 */
package com.tencent.mtt.external.novel.base.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The novel modules' own SQLite database; each store creates its tables on first use. */
public class NovelDatabase extends SQLiteOpenHelper {
	public static final String NAME = "novel.db";

	private static NovelDatabase sHelper;

	NovelDatabase(Context context, String name) {
		super(context, name, null, 1);
	}

	public static synchronized SQLiteDatabase open(Context context) {
		if (sHelper == null)
			sHelper = new NovelDatabase(context.getApplicationContext(), NAME);
		return sHelper.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
