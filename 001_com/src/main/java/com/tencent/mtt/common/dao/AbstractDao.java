/*
 * Base for data access to one table. A subclass names the table and its columns and says how an
 * entity is read from a cursor row and bound into ContentValues. On that this class builds list
 * loading and batched writes and deletes, each batch in one transaction.
 */
package com.tencent.mtt.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.query.DaoQueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps one entity class to one SQLite table: rows are read with readEntity and written with
 * bindValues. The first property is the row id.
 */
public abstract class AbstractDao<T> {
	protected final SQLiteDatabase db;

	protected AbstractDao(SQLiteDatabase db) {
		this.db = db;
	}

	public abstract String getTablename();

	public abstract DaoProperty[] getProperties();

	protected abstract T readEntity(Cursor cursor);

	protected abstract void bindValues(ContentValues values, T entity);

	protected abstract Long getKey(T entity);

	public SQLiteDatabase getDatabase() {
		return db;
	}

	public DaoQueryBuilder<T> queryBuilder() {
		return new DaoQueryBuilder<T>(this);
	}

	public List<T> loadList(Cursor cursor) {
		ArrayList<T> list = new ArrayList<T>();
		try {
			// The cursor is closed in finally even when readEntity throws, so the caller gives up
			// ownership of it here.
			while (cursor.moveToNext())
				list.add(readEntity(cursor));
		} finally {
			cursor.close();
		}
		return list;
	}

	public void insertOrReplaceInTx(Iterable<? extends T> entities) {
		db.beginTransaction();
		try {
			for (T entity : entities) {
				ContentValues values = new ContentValues();
				bindValues(values, entity);
				// CONFLICT_REPLACE overwrites a row that clashes on a key. If any insert throws,
				// setTransactionSuccessful is skipped and endTransaction rolls the whole batch
				// back.
				db.insertWithOnConflict(getTablename(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void deleteInTx(Iterable<? extends T> entities) {
		// The first property's column is used as the key column. Entities with a null key are
		// skipped, and a key of 42 is bound as the string "42".
		String pk = getProperties()[0].columnName;
		db.beginTransaction();
		try {
			for (T entity : entities) {
				Long key = getKey(entity);
				if (key != null)
					db.delete(getTablename(), pk + "=?", new String[]{String.valueOf(key)});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
