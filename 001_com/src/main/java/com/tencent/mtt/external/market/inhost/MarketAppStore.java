/*
 * Reads and writes one package's row of the softwares table in the browser database, creating the
 * table on first open from the provider's column names and types. getAppInfo maps the columns into
 * an AppInfo. updateAppInfo writes back only md5, url and extend_int, leaving version and ignore
 * untouched. Both methods are synchronized on the single instance and turn empty input, a missing
 * database or any exception into null or false.
 */
package com.tencent.mtt.external.market.inhost;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.common.utils.DBUtils;
import com.tencent.mtt.base.database.DbTableHelper;
import com.tencent.mtt.browser.db.BrowserDatabase;

/**
 * The market's record of the apps it handles, one row per package in the "softwares" table that
 * QQMarketContentProvider serves: the manifest md5 of the installed copy, the download address and
 * the state of its download.
 */
public class MarketAppStore {
	public static class AppInfo {
		public String packageName;
		public String manifestMd5;
		public String downloadUrl;
		public int state;
		public int version;
	}

	private static MarketAppStore sInstance;

	public static synchronized MarketAppStore getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MarketAppStore();
		}
		return sInstance;
	}

	private SQLiteDatabase open() {
		SQLiteDatabase db = BrowserDatabase.open();
		// Creates the table when absent, so a query on a fresh database finds it rather than
		// failing.
		if (db != null && !DBUtils.existTable(db, "softwares")) {
			db.execSQL(DbTableHelper.buildCreateTable("softwares", QQMarketContentProvider.getColumnNames(),
					QQMarketContentProvider.getColumnTypes()));
		}
		return db;
	}

	/** The row of the package, or null; includeIgnored false skips packages the user ignored. */
	public synchronized AppInfo getAppInfo(String packageName, boolean includeIgnored) {
		if (TextUtils.isEmpty(packageName))
			return null;
		Cursor c = null;
		try {
			SQLiteDatabase db = open();
			if (db == null)
				return null;
			c = db.query("softwares", new String[] { "pkgname", "md5", "url", "extend_int", "version", "ignore" },
					"pkgname = ?", new String[] { packageName }, null, null, null);
			// Columns are read by index in the order of the projection above; with includeIgnored
			// false, a nonzero ignore (index 5) hides the row.
			if (c == null || !c.moveToFirst() || (!includeIgnored && c.getInt(5) != 0))
				return null;
			AppInfo info = new AppInfo();
			info.packageName = c.getString(0);
			info.manifestMd5 = c.getString(1);
			info.downloadUrl = c.getString(2);
			info.state = c.getInt(3);
			info.version = c.getInt(4);
			return info;
		} catch (Exception e) {
			return null;
		} finally {
			if (c != null)
				c.close();
		}
	}

	public synchronized boolean updateAppInfo(AppInfo info) {
		if (info == null || TextUtils.isEmpty(info.packageName))
			return false;
		try {
			SQLiteDatabase db = open();
			if (db == null)
				return false;
			ContentValues v = new ContentValues();
			v.put("md5", info.manifestMd5);
			v.put("url", info.downloadUrl);
			v.put("extend_int", info.state);
			// Update only: a package with no row yet returns false, as nothing is inserted.
			return db.update("softwares", v, "pkgname = ?", new String[] { info.packageName }) > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
