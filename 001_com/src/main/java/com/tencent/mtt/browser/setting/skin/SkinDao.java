/*
 * Maps SkinRecord objects to rows of the skin table and back. Every public method goes through
 * open(), which brings the table's columns in line with SCHEMA once per process before the first
 * query. queryRecords wraps its result or error in a DataSource. findSkinId turns any error into
 * -1, and insert, update and delete let database exceptions through. toValues and read are the two
 * halves of one column mapping, so a new column belongs in SCHEMA, toValues and read together.
 */
package com.tencent.mtt.browser.setting.skin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.common.imagecache.core.datasource.DataSource;
import com.tencent.mtt.browser.db.BrowserDatabase;
import com.tencent.mtt.browser.db.pub.SkinRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The skin table of the browser database. Its columns are brought up to date on first use, so an
 * older table keeps its rows.
 */
public class SkinDao
{
	public static final String TABLE = "skin";

	static final Object[] SCHEMA = { TABLE, "order_index", Integer.class, "name", String.class, "skin_key", String.class,
			"file_path", String.class, "type", Integer.class, "status", Integer.class, "url", String.class,
			"thumb_path", String.class, "version", Integer.class, "min_version", Integer.class, "create_time", Long.class,
			"update_time", Long.class, "md5", String.class, "size", String.class, "author", String.class,
			"description", String.class, "ext", String.class, "flag", Integer.class };

	/**
	 * Shared by every SkinDao instance. It is set only after syncTable returns, so a sync that
	 * throws is tried again on the next open().
	 */
	private static boolean tableReady = false;

	SQLiteDatabase open()
	{
		SQLiteDatabase db = BrowserDatabase.open();
		// The check runs under the class lock, so two threads opening at once cannot both sync the
		// table.
		synchronized (SkinDao.class)
		{
			if (!tableReady)
			{
				BrowserDatabase.syncTable(db, SCHEMA);
				tableReady = true;
			}
		}
		return db;
	}

	/** Reads every record in order; the result is set before this returns. */
	public DataSource<List<SkinRecord>> queryRecords()
	{
		DataSource<List<SkinRecord>> source = new DataSource<List<SkinRecord>>();
		Cursor c = null;
		try
		{
			// Rows with equal order_index come out by ascending id.
			c = open().query(TABLE, null, null, null, null, null, "order_index ASC, id ASC");
			List<SkinRecord> list = new ArrayList<SkinRecord>();
			while (c.moveToNext())
				list.add(read(c));
			// The list is published only after every row has been read. Any exception, including
			// one from open(), becomes a failure instead, and the partial list is dropped.
			source.setResult(list);
		}
		catch (Exception e)
		{
			source.setFailure(e);
		}
		finally
		{
			if (c != null)
				c.close();
		}
		return source;
	}

	/** The row id of the named skin, or -1. */
	public int findSkinId(String name)
	{
		Cursor c = null;
		try
		{
			// A null name is matched as "". A query error gives -1, the same as no match.
			c = open().query(TABLE, new String[] { "id" }, "name = ?", new String[] { name == null ? "" : name }, null, null, null);
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
		catch (Exception e)
		{
			return -1;
		}
		finally
		{
			if (c != null)
				c.close();
		}
	}

	/** Stores a new record and gives it the new row id as rowId and skinId. */
	public long insertRecord(SkinRecord r)
	{
		long id = open().insert(TABLE, null, toValues(r));
		// SQLiteDatabase.insert returns -1 on failure, and the record is then left unchanged.
		if (id >= 0)
		{
			r.rowId = (int) id;
			r.skinId = (int) id;
		}
		return id;
	}

	public int updateRecord(SkinRecord r)
	{
		// A rowId of 7 updates "id = 7". A null or negative rowId falls back to the name, which
		// changes every row with that name.
		if (r.rowId != null && r.rowId >= 0)
			return open().update(TABLE, toValues(r), "id = ?", new String[] { String.valueOf(r.rowId) });
		return open().update(TABLE, toValues(r), "name = ?", new String[] { r.name == null ? "" : r.name });
	}

	public int deleteRecord(SkinRecord r)
	{
		if (r.rowId != null && r.rowId >= 0)
			return open().delete(TABLE, "id = ?", new String[] { String.valueOf(r.rowId) });
		return open().delete(TABLE, "name = ?", new String[] { r.name == null ? "" : r.name });
	}

	static ContentValues toValues(SkinRecord r)
	{
		ContentValues v = new ContentValues();
		v.put("order_index", r.order);
		v.put("name", r.name);
		v.put("skin_key", r.key);
		v.put("file_path", r.filePath);
		v.put("type", r.type);
		v.put("status", r.status);
		v.put("url", r.url);
		v.put("thumb_path", r.thumbPath);
		v.put("version", r.version);
		v.put("min_version", r.minVersion);
		// A null date is stored as 0 and read back as new Date(0), not as null.
		v.put("create_time", r.createTime == null ? 0L : r.createTime.getTime());
		v.put("update_time", r.updateTime == null ? 0L : r.updateTime.getTime());
		v.put("md5", r.md5);
		v.put("size", r.size);
		v.put("author", r.author);
		v.put("description", r.desc);
		v.put("ext", r.ext);
		v.put("flag", r.flag);
		return v;
	}

	/**
	 * The cursor must hold every column. getColumnIndexOrThrow throws on a missing one, and
	 * queryRecords reports that as a failure.
	 */
	static SkinRecord read(Cursor c)
	{
		int id = c.getInt(c.getColumnIndexOrThrow("id"));
		return new SkinRecord(id, c.getInt(c.getColumnIndexOrThrow("order_index")), str(c, "name"), str(c, "skin_key"),
				str(c, "file_path"), c.getInt(c.getColumnIndexOrThrow("type")), c.getInt(c.getColumnIndexOrThrow("status")),
				str(c, "url"), str(c, "thumb_path"), c.getInt(c.getColumnIndexOrThrow("version")),
				c.getInt(c.getColumnIndexOrThrow("min_version")), new Date(c.getLong(c.getColumnIndexOrThrow("create_time"))),
				new Date(c.getLong(c.getColumnIndexOrThrow("update_time"))), str(c, "md5"), str(c, "size"), str(c, "author"),
				str(c, "description"), str(c, "ext"), c.getInt(c.getColumnIndexOrThrow("flag")), id);
	}

	static String str(Cursor c, String column)
	{
		return c.getString(c.getColumnIndexOrThrow(column));
	}
}
