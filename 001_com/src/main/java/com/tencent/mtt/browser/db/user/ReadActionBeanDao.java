/*
 * Maps reading-session rows of a table named by the caller to ReadActionBean objects and back. The
 * constructor first passes the table's columns to BrowserDatabase.syncTable. The overrides below
 * give AbstractDao the table name, the columns, the key and the row conversions. All of these
 * index the one list Properties.ALL.
 */
package com.tencent.mtt.browser.db.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.browser.db.BrowserDatabase;
import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.DaoProperty;

/** The reading sessions of one novel module; rows are read as ReadActionEntity. */
public class ReadActionBeanDao extends AbstractDao<ReadActionBean> {
	public static class Properties {
		/**
		 * Id is the only property with true as its fourth argument, and it is the value getKey
		 * returns.
		 */
		public static final DaoProperty Id = new DaoProperty(0, Long.class, "id", true, "id");
		public static final DaoProperty Book_id = new DaoProperty(1, String.class, "bookId", false, "book_id");
		public static final DaoProperty Date = new DaoProperty(2, String.class, "date", false, "date");
		public static final DaoProperty Start_time = new DaoProperty(3, Long.class, "startTime", false, "start_time");
		public static final DaoProperty End_time = new DaoProperty(4, Long.class, "endTime", false, "end_time");
		public static final DaoProperty Serial_count = new DaoProperty(5, Integer.class, "serialCount", false, "serial_count");
		public static final DaoProperty Last_serial_id = new DaoProperty(6, Integer.class, "lastSerialId", false, "last_serial_id");

		/**
		 * readEntity and the constructor read by position in this array, so the order here must
		 * match the first constructor arguments, 0 to 6.
		 */
		static final DaoProperty[] ALL = { Id, Book_id, Date, Start_time, End_time, Serial_count, Last_serial_id };
	}

	private final String tableName;

	public ReadActionBeanDao(SQLiteDatabase db, String tableName) {
		super(db);
		this.tableName = tableName;
		// There are 13 slots for seven properties: the table name, then a column name and type
		// pair for each property but Id, which the loop skips by starting at 1. For example, i = 1
		// fills slot 1 with "book_id" and slot 2 with String.class, and i = 6 fills slots 11 and
		// 12.
		Object[] table = new Object[Properties.ALL.length * 2 - 1];
		table[0] = tableName;
		for (int i = 1; i < Properties.ALL.length; i++) {
			table[2 * i - 1] = Properties.ALL[i].columnName;
			table[2 * i] = Properties.ALL[i].type;
		}
		BrowserDatabase.syncTable(db, table);
	}

	@Override
	public String getTablename() {
		return tableName;
	}

	@Override
	public DaoProperty[] getProperties() {
		return Properties.ALL;
	}

	@Override
	protected ReadActionBean readEntity(Cursor cursor) {
		// Builds the ReadActionEntity subclass, so rows read here can be cast to it. Each column
		// is looked up by name, so the cursor's column order does not matter.
		ReadActionEntity bean = new ReadActionEntity();
		bean.id = cursor.getLong(cursor.getColumnIndex(Properties.ALL[0].columnName));
		bean.bookId = cursor.getString(cursor.getColumnIndex(Properties.ALL[1].columnName));
		bean.date = cursor.getString(cursor.getColumnIndex(Properties.ALL[2].columnName));
		bean.startTime = cursor.getLong(cursor.getColumnIndex(Properties.ALL[3].columnName));
		bean.endTime = cursor.getLong(cursor.getColumnIndex(Properties.ALL[4].columnName));
		bean.serialCount = cursor.getInt(cursor.getColumnIndex(Properties.ALL[5].columnName));
		bean.lastSerialId = cursor.getInt(cursor.getColumnIndex(Properties.ALL[6].columnName));
		return bean;
	}

	@Override
	protected void bindValues(ContentValues values, ReadActionBean bean) {
		// A bean with a null id writes no id value. The other six columns are always put, and the
		// two strings may be put as null.
		if (bean.id != null)
			values.put(Properties.Id.columnName, bean.id);
		values.put(Properties.Book_id.columnName, bean.bookId);
		values.put(Properties.Date.columnName, bean.date);
		values.put(Properties.Start_time.columnName, bean.startTime);
		values.put(Properties.End_time.columnName, bean.endTime);
		values.put(Properties.Serial_count.columnName, bean.serialCount);
		values.put(Properties.Last_serial_id.columnName, bean.lastSerialId);
	}

	@Override
	protected Long getKey(ReadActionBean bean) {
		return bean.id;
	}
}
