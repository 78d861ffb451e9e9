/*
 * Keeps one shared SQLiteOpenHelper for browser.db and brings every table listed in TABLES to its
 * declared columns whenever the database is opened for writing. open() builds the helper on first
 * use and asks it for the writable database. SQLiteOpenHelper then calls onCreate or onUpgrade as
 * the stored version requires, and onOpen afterwards, and each of these runs syncAll. syncAll
 * feeds each TABLES row to syncTable, which turns the row into DaoProperty column definitions and
 * a CREATE TABLE statement and passes both to DbTableHelper.syncTableSchema. The shelf DAOs build
 * rows of the same shape and call syncTable for their own tables.
 */
package com.tencent.mtt.browser.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.database.DbTableHelper;
import com.tencent.mtt.common.dao.DaoProperty;

/**
 * The browser's own SQLite database: downloads, history, input history and bookmarks. Every
 * table is created, or brought to the columns below, by DbTableHelper.syncTableSchema when the
 * database opens, so rows in shared columns survive a schema change.
 */
public class BrowserDatabase extends SQLiteOpenHelper
{
	public static final String NAME = "browser.db";
	/**
	 * onOpen syncs on every writable open, so a column added to TABLES reaches existing databases
	 * without raising this number; onUpgrade only runs when the stored version is below it.
	 */
	public static final int VERSION = 1;

	public static final String TABLE_DOWNLOAD = "download";
	public static final String TABLE_HISTORY = "history";
	public static final String TABLE_INPUT_HISTORY = "inputhistory";
	public static final String TABLE_STARTPAGE_SEARCH = "startpage_search";
	public static final String TABLE_RECENT = "recent";
	public static final String TABLE_BOOKMARK = "mtt_bookmarks";
	public static final String TABLE_PC_BOOKMARK = "pc_bookmark";
	public static final String TABLE_PAD_BOOKMARK = "pad_bookmark";
	public static final String TABLE_APP_BOOKMARK = "app_bookmark";
	public static final String TABLE_FASTLINK = "fastlink";

	/** Table name, then column name / type pairs; the first column is the row id. */
	static final Object[][] TABLES = {
		{ TABLE_DOWNLOAD, "url", String.class, "filename", String.class, "filefolderpath", String.class,
			"totalsize", Long.class, "downloadedsize", Long.class, "status", Integer.class, "flag", Integer.class,
			"ext_flag", Integer.class, "createdate", Long.class, "costtime", Long.class, "referer", String.class,
			"annotation", String.class, "package_name", String.class, "icon_url", String.class, "icon_path", String.class,
			"channel", String.class, "channel_pkg_name", String.class, "divide_section_pos", String.class,
			"post_data", String.class, "url_before_redirect", String.class, "web_url", String.class,
			"extra_data", String.class, "extra_param", String.class, "version_name", String.class,
			"original_url", String.class, "display_name", String.class, "patch_size", Integer.class,
			"fail_code", Integer.class, "http_code", Integer.class, "download_operations", String.class },
		{ TABLE_HISTORY, "url", String.class, "title", String.class, "time", Long.class, "sync_id", String.class,
			"sync_key", String.class, "sync_flag", Integer.class, "flagged", Integer.class, "data", String.class,
			"entry_type", Integer.class, "visit_count", Integer.class },
		{ TABLE_INPUT_HISTORY, "url", String.class, "title", String.class, "time", Long.class, "source_type", Integer.class,
			"tag", String.class, "sub_type", Integer.class, "data", String.class, "group_name", String.class,
			"status", Integer.class, "thumbnail", byte[].class, "extra_info", String.class, "page_id", String.class,
			"icon_url", String.class, "category", String.class, "summary", String.class },
		{ TABLE_STARTPAGE_SEARCH, "word", String.class, "time", Long.class },
		{ TABLE_RECENT, "path", String.class, "time", Long.class },
		{ TABLE_BOOKMARK, "uuid", Integer.class, "parent_uuid", Integer.class, "title", String.class, "url", String.class,
			"folder", Integer.class, "order_index", Integer.class, "created", Long.class, "modified", Long.class,
			"in_fastlink", Integer.class, "server_id", Integer.class, "icon", byte[].class, "deleted", Integer.class },
		{ TABLE_PC_BOOKMARK, "title", String.class, "url", String.class, "folder", Integer.class, "parent_id", Integer.class,
			"order_index", Integer.class, "server_id", Integer.class },
		{ TABLE_PAD_BOOKMARK, "title", String.class, "url", String.class, "folder", Integer.class, "parent_id", Integer.class,
			"order_index", Integer.class, "server_id", Integer.class },
		{ TABLE_APP_BOOKMARK, "title", String.class, "url", String.class, "folder", Integer.class, "parent_id", Integer.class,
			"order_index", Integer.class, "server_id", Integer.class },
		{ TABLE_FASTLINK, "url", String.class, "title", String.class, "order_index", Integer.class, "created", Long.class },
	};

	/**
	 * The one helper behind open() and close(). Both methods are synchronized on the class, so
	 * this field is only read or replaced under that lock, and concurrent first calls still build
	 * a single helper.
	 */
	private static BrowserDatabase sHelper;

	/**
	 * The null factory gives the platform's default cursors; outside this package the database is
	 * reached through open().
	 */
	BrowserDatabase(Context context, String name) {
		super(context, name, null, VERSION);
	}

	/** Opens (creating or migrating as needed) the database of the app context. */
	public static synchronized SQLiteDatabase open() {
		if (sHelper == null)
			sHelper = new BrowserDatabase(AppContext.getContext(), NAME);
		// Getting the writable database is what triggers onCreate, onUpgrade and onOpen, so the
		// first open after a change to TABLES carries the cost of the sync.
		return sHelper.getWritableDatabase();
	}

	/** Closes the database; the next open() opens it again. */
	public static synchronized void close(boolean forget) {
		if (sHelper != null) {
			// With forget false the helper object is kept, and the next open() reopens the
			// database through that same instance.
			sHelper.close();
			if (forget)
				sHelper = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// On a new file onOpen runs right after this, so the tables are synced twice in one open;
		// the second pass meets tables that already exist.
		syncAll(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		syncAll(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// Schema changes need writes, so a read-only open skips the sync and uses the tables as
		// they are.
		if (!db.isReadOnly())
			syncAll(db);
	}

	static void syncAll(SQLiteDatabase db) {
		for (Object[] table : TABLES)
			syncTable(db, table);
	}

	/** Creates the table or brings an existing one to the given columns, keeping its rows. */
	public static void syncTable(SQLiteDatabase db, Object[] table) {
		String name = (String) table[0];
		// One property per name/type pair plus the row id. For the startpage_search row, which has
		// 5 entries, this gives (5 - 1) / 2 + 1 = 3 properties: id, word and time.
		DaoProperty[] props = new DaoProperty[(table.length - 1) / 2 + 1];
		props[0] = new DaoProperty(0, Integer.class, "id", true, "id");
		StringBuilder create = new StringBuilder("CREATE TABLE " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
		// i walks the column names at odd indexes and the type sits at i + 1, while (i + 1) / 2
		// gives the ordinal, so word (i = 1) is ordinal 1 and time (i = 3) is ordinal 2.
		for (int i = 1; i < table.length; i += 2) {
			Class<?> type = (Class<?>) table[i + 1];
			props[(i + 1) / 2] = new DaoProperty((i + 1) / 2, type, (String) table[i], false, (String) table[i]);
			int code = DbTableHelper.getSqlTypeCode(type);
			// Type code 1 gives INTEGER with default 0, code 2 gives REAL with default 0, code 3
			// gives TEXT, and any other code gives BLOB, so text and blob columns get no default.
			create.append(", ").append(table[i])
					.append(code == 1 ? " INTEGER DEFAULT 0" : code == 2 ? " REAL DEFAULT 0" : code == 3 ? " TEXT" : " BLOB");
		}
		create.append(");");
		// Both the column definitions and the CREATE statement go to syncTableSchema, which brings
		// the table to them; the three trailing arguments are passed as null.
		DbTableHelper.syncTableSchema(db, name, DbTableHelper.toColumnDefs(props), create.toString(), null, null, null);
	}
}
